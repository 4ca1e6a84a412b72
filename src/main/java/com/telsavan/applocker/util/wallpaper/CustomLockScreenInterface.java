/*
 * Contract for a lock-screen wallpaper: load it from the stored path or a given path into a view
 * inside a root layout, save one from a path, check for it, and delete it.
 */
package com.telsavan.applocker.util.wallpaper;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public interface CustomLockScreenInterface {

    void setWallpaper(ViewGroup rootLayout, ImageView backgroundView, Context context);

    void setWallpaper(ViewGroup rootLayout, ImageView backgroundView, String path, Context context);

    boolean isWallpaperExist(Context context);

    void saveImage(Context context, String path);

    void deleteWallpaper(Context context);

}
