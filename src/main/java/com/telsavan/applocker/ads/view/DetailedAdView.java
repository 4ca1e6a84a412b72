/*
 * Ad tile with an icon, a title and a description. init finds children that already exist inside
 * the inflated ads_detailed_item layout, and initWithAd fills them before handing the ad to
 * AdBaseView for click and impression handling.
 */
package com.telsavan.applocker.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import bodosoft.libs.imageloader.thread.ImageLoader;

import com.telsavan.applocker.R;
import com.telsavan.applocker.ads.Ad;

public class DetailedAdView extends AdBaseView {

    private final static String TAG = "DetailedAdView";

    private ImageView icon;
    private TextView title;
    private TextView description;

    public DetailedAdView(Context context) {
        super(context);
    }

    public DetailedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailedAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        icon = (ImageView) findViewById(R.id.ad_detailed_icon);
        title = (TextView) findViewById(R.id.ad_detailed_title);
        description = (TextView) findViewById(R.id.ad_detailed_description);
        // Makes the whole tile receive clicks for the listener set in AdBaseView.initWithAd.
        setClickable(true);
    }

    /**
     * Relies on init having run during inflation; otherwise the child fields are still null. The
     * icon is loaded without a load listener.
     */
    public void initWithAd(final Ad ad, final ImageLoader imageLoader, OnClickAdListener clickListener) {
        title.setText(ad.getName());
        description.setText(ad.getDescription());
        imageLoader.load(ad.getIconUrl(), icon, null);
        super.initWithAd(ad, imageLoader, clickListener);
    }

}
