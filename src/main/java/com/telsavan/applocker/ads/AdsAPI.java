package com.telsavan.applocker.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad source. execute() runs the request (blocking, so off the main thread) and returns true
 * when ads came back; getAds()/getFilteredAds() read what the last execute() got.
 */
public interface AdsAPI {

    boolean execute();

    List<Ad> getAds();

    void setConfig(AdConfig config);

    /**
     * The ads whose app is not in the filter.
     */
    ArrayList<Ad> getFilteredAds(AppsIdFilter filter);

    /**
     * How long, in milliseconds, loaded ads stay valid.
     */
    long getTTLForAds();

    String getName();
}
