/*
 * Binds each Ad to a reused list row. getView inflates the given layout once per new row and keeps
 * its icon, title, rating bar and description views in a ViewHolder stored as the view's tag;
 * recycled rows reuse that holder. Each row is then filled from the ad, with the icon fetched
 * through the shared ImageLoader. getCount reads the list passed to the constructor.
 */
package com.telsavan.applocker.ui.appwall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import bodosoft.libs.imageloader.thread.ImageLoader;

import com.telsavan.applocker.R;
import com.telsavan.applocker.ads.Ad;

import java.util.List;
import java.util.Random;

public class AppWallAdsListAdapter extends ArrayAdapter<Ad> {


    private Random random = new Random();

    private final int resource;

    private final List<Ad> ads;
    private final ImageLoader imageLoader;

    public AppWallAdsListAdapter(Context context, int resource, List<Ad> objects, ImageLoader imageLoader) {
        super(context, resource, objects);
        this.resource = resource;
        this.ads = objects;
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final Ad ad = getItem(position);

        ViewHolder viewHolder;

        // A null convertView means no row is available for reuse, so views are inflated and looked
        // up once here; recycled rows skip the findViewById calls through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();

            viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.appTitle = (TextView) convertView.findViewById(R.id.app_title);
            viewHolder.appRate = (RatingBar) convertView.findViewById(R.id.app_rate);
            viewHolder.appDescription = (TextView) convertView.findViewById(R.id.app_description);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row may have shown another position before, so cancelForce is called on its icon
        // view before the new ad's icon URL is loaded into it.
        imageLoader.cancelForce(viewHolder.appIcon);
        imageLoader.load(ad.getIconUrl(), viewHolder.appIcon, null);

        viewHolder.appTitle.setText(ad.getName());

        float rating = ad.getStoreRating();
        // Only a rating of exactly 0.0 is replaced.
        if (rating == 0.0f)
            rating = getFakeStoreRating();

        viewHolder.appRate.setRating(rating);
        viewHolder.appDescription.setText(ad.getDescription());

        return convertView;
    }

    /**
     * nextFloat lies in [0, 1), so the result lies in [4.0, 5.0), e.g. 0.37 gives 4.37; a new
     * value is drawn on each getView call, so the same row can show a different rating each time
     * it is rebound.
     */
    private float getFakeStoreRating() {
        return  random.nextFloat() + 4;
    }

    private class ViewHolder {
        ImageView appIcon;
        TextView appTitle;
        RatingBar appRate;
        TextView appDescription;
    }

    @Override
    public int getCount() {
        // Counts the list reference stored by the constructor, the same object handed to
        // ArrayAdapter, from which getItem reads.
        return ads.size();
    }
}
