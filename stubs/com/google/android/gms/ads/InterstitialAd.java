// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads), which is not served
// here. There is no ad server: loading marks the ad loaded on the main thread, and showing a
// loaded ad uses it up, so it has to be loaded again.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private volatile boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.v(TAG, "interstitial shown: " + adUnitId);
        }
    }
}
