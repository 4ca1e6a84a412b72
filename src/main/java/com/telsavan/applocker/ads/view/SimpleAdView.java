/*
 * Compact ad tile showing an icon, a title and an optional store rating. init inflates ads_item
 * and adds it as a child, and initWithAd fills that content, loads the icon while recording
 * whether the load succeeded, then lets AdBaseView wire clicks and the impression.
 */
package com.telsavan.applocker.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import bodosoft.libs.imageloader.common.ViewLoadListener;
import bodosoft.libs.imageloader.thread.ImageLoader;

import com.telsavan.applocker.R;
import com.telsavan.applocker.ads.Ad;

public class SimpleAdView extends AdBaseView {

    private static final String TAG = "SimpleAdView";
    /**
     * Read only inside initWithAd, so it must be set before the ad is bound.
     */
    private boolean showRating = true;
    private ImageView icon;
    private TextView title;
    private RatingBar ratingBar;
    /**
     * Updated by the icon loader callbacks, so it reflects the outcome of the latest load.
     */
    private boolean isIconLoadedSuccess = false;

    public SimpleAdView(Context context) {
        super(context);
    }

    public SimpleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        // Inflated with a null root and then added as a child, so the tile wraps the ads_item
        // content.
        View rootView = LayoutInflater.from(context).inflate(R.layout.ads_item, null);
        icon = (ImageView) rootView .findViewById(R.id.ad_icon);
        title = (TextView) rootView .findViewById(R.id.ad_title);
        ratingBar = (RatingBar) rootView .findViewById(R.id.ad_app_rate);
        addView(rootView);
        setClickable(true);
    }

    public void setShowRating(boolean showRating) {
        this.showRating = showRating;
    }

    public void initWithAd(final Ad ad, ImageLoader loader, OnClickAdListener clickListener) {
        title.setText(ad.getName());
        float rating = ad.getStoreRating();
        // A rating of exactly 0, as TapticaAd always returns, hides the bar even when showRating
        // is true.
        if (rating != 0 && showRating) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(rating);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
        loader.load(ad.getIconUrl(), icon, new ViewLoadListener() {
            @Override
            public void onLoadSuccess() {
                isIconLoadedSuccess = true;
            }

            @Override
            public void onLoadError(int errorCode, String errMsg) {
                isIconLoadedSuccess = false;
            }
        });
        super.initWithAd(ad, loader, clickListener);
    }
}
