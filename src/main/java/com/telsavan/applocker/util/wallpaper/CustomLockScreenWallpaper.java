/*
 * Keeps one wallpaper file in the app's private data directory and loads it into a lock-screen
 * image view through a shared image loader. File work, copying in a new image and deleting the old
 * one, is queued on one static single-thread executor, so those steps run in submission order but
 * finish after the calling method returns. The loader and executor are static and created on first
 * use, so every instance shares them. A wallpaper counts as present only when a string preference
 * says so and the file exists.
 */
package com.telsavan.applocker.util.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import bodosoft.libs.imageloader.config.LoaderConfiguration;
import bodosoft.libs.imageloader.thread.ImageLoader;

import com.telsavan.applocker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomLockScreenWallpaper implements CustomLockScreenInterface {

    private static final String TAG = CustomLockScreenWallpaper.class.getSimpleName();

    /**
     * Shared by all instances; its single thread keeps a queued delete ahead of the copy queued
     * after it.
     */
    private static ExecutorService executor;
    /**
     * Built once by getImageLoader; the size and cache folder from the first call stay in force.
     */
    private static ImageLoader imageLoader;

    @Override
    public void setWallpaper(ViewGroup rootLayout, ImageView backgroundView, Context context) {
        setWallpaper(rootLayout, backgroundView, getPath(context), context);
    }

    @Override
    public void setWallpaper(ViewGroup rootLayout, ImageView backgroundView, String path, Context context) {
        // The root layout's measured size becomes the loader's thumbnail size only on the very
        // first load, so that first call needs the layout already measured.
        final int height = rootLayout.getMeasuredHeight();
        final int width = rootLayout.getMeasuredWidth();
        getImageLoader(context, width, height).load(path, backgroundView, null);
    }

    @Override
    public boolean isWallpaperExist(Context context) {
        // With readAgain false, defaults from the preferences XML are written only if they were
        // never applied, so stored user choices are kept.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

        String res = preference.getString(context.getString(R.string.wallpaper_at_lockscreen), "0");

        Log.i(TAG, "wallpaper exist: " + res);

        // The stored string must be exactly "1" and the file must exist; any other value,
        // including the "0" fallback, gives false.
        return (res.equals("1") && new File(getPath(context)).exists());
    }

    @Override
    public void saveImage(Context context, String path) {
        File dest = new File(getPath(context));
        File source = new File(path);

        // The delete is only queued here; because the copy is queued after it on the same single
        // thread, the old file is removed before the new bytes are written.
        if (dest.exists()) {
            deleteWallpaper(context);
        }

        if (source.exists()) {
            try {
                copy(source, dest);
                Log.i(TAG, "wallpaper copy to the" + getPath(context));
            } catch (IOException e) {
                Log.e(TAG, "error of coping");
            }
        }
    }

    @Override
    public void deleteWallpaper(final Context context) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File wallpaper = new File(getPath(context));

                if (wallpaper.exists()) {
                    if (wallpaper.delete()) {
                        Log.i(TAG, "wallpaper delete");
                    } else {
                        Log.i(TAG, "wallpaper not deleted");
                    }
                } else {
                    Log.i(TAG, "wallpaper already delete");
                }
            }
        });
    }

    private String getPath(Context context) {
        // The single wallpaper file lives in the app's private data directory.
        return context.getApplicationInfo().dataDir + "/wallpaper";
    }

    private void copy(final File source, final File dest) throws IOException {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;

                try {
                    in = new FileInputStream(source);
                    out = new FileOutputStream(dest);

                    // Copies in 1024-byte chunks until read returns -1 at end of file; this runs
                    // later on the executor thread, and failures are only logged there.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "file not found");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    private ImageLoader getImageLoader(Context context, int width, int height) {
        if (imageLoader == null) {
            LoaderConfiguration.Builder builder = new LoaderConfiguration.Builder();
            builder.setCacheDirPath(context.getExternalCacheDir() + File.separator + "cache_wallpaper")
                    .setThumbnailSize(width, height);
            builder.setUseTransition(false);
            builder.setLoadingImageResource(-1);

            imageLoader = ImageLoader.init(context, builder.build());
        }
        return imageLoader;
    }

}
