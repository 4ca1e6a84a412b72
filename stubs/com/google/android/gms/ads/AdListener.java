// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), which is not served
// here. The stand-in AdView calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    /**
     * Called when the user taps the ad.
     */
    public void onAdOpened() {
    }
}
