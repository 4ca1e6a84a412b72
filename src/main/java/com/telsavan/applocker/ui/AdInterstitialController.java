package com.telsavan.applocker.ui;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.ads.google.GoogleAPI;

/**
 * Loads an AdMob interstitial and shows it once loaded. Pro users get none.
 */
public class AdInterstitialController {

    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private final Context context;
    private InterstitialAd interstitialAd;

    public AdInterstitialController(Context context) {
        this.context = context;
    }

    public void loadInterstitial() {
        if (AppLockApplication.get().isProVersion()) {
            return;
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        interstitialAd.loadAd(new GoogleAPI().getAdRequest());
    }

    /**
     * An interstitial that has not finished loading is not shown.
     */
    public void checkAndShowInterstitial() {
        if (!AppLockApplication.get().isProVersion() && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
