package com.telsavan.applocker.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.ads.google.GoogleAPI;
import com.telsavan.applocker.analytics.EventSender;

/**
 * Puts an AdMob banner into the lock screen's ads container. Pro users get none.
 */
public class AdBannerController {

    /**
     * The ad unit id has the "publisher/placement" form DaggersTracker.sendAdmobClickEvent splits.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String ADS_NAME = "AdMob";

    private final Context context;
    private final FrameLayout container;

    public AdBannerController(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    /**
     * A new banner replaces whatever the container holds, since the lock screen empties it on
     * every hide. A click is counted for analytics and for the install tracker.
     */
    public void loadAndShowAds() {
        container.removeAllViews();
        if (AppLockApplication.get().isProVersion()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);

        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                EventSender.getInstance().setCategory(EventSender.CATEGORY_LOCK_SCREEN).sendClickAdvEvent(ADS_NAME);
                AppLockApplication.get().getDaggersTracker().sendAdmobClickEvent(AD_UNIT_ID);
            }
        });
        container.addView(adView);
        adView.loadAd(new GoogleAPI().getAdRequest());
    }
}
