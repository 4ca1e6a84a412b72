package com.telsavan.applocker.ads;

/**
 * What an ad request asks for: the number of ads.
 */
public class AdConfig {

    private final int adsCount;

    public AdConfig(int adsCount) {
        this.adsCount = adsCount;
    }

    public int getAdsCount() {
        return adsCount;
    }
}
