package com.telsavan.applocker.ads.taptica;

/**
 * One creative (banner) of a Taptica offer; TapticaAd keeps a list of them but reads none from
 * the feed.
 */
public class Creative {
}
