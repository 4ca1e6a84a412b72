package com.telsavan.applocker.ads.pubnativesdk.model;

/**
 * Represent api response ad type.
 *
 */
public enum PubnativeAdsType {

	IMAGE, NATIVE;

	@Override
	public String toString() {
		// Lowercase names ("image", "native") match the type strings used in the API JSON.
		return super.toString().toLowerCase();
	}
}
