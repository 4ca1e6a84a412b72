/*
 * Implements AdsAPI without fetching or holding ads: execute reports success, the list methods
 * return null and the TTL is Long.MAX_VALUE. Its extra method builds an AdMob request.
 */
package com.telsavan.applocker.ads.google;

import com.google.android.gms.ads.AdRequest;
import com.telsavan.applocker.ads.Ad;
import com.telsavan.applocker.ads.AdConfig;
import com.telsavan.applocker.ads.AdsAPI;
import com.telsavan.applocker.ads.AppsIdFilter;

import java.util.ArrayList;
import java.util.List;

public class GoogleAPI implements AdsAPI{

	public static final String TAG = "GoogleAPI";


	@Override
	public boolean execute() {
		return true;
	}

	
	@Override
	public List<Ad> getAds() {
		return null;
	}
	@Override
	public void setConfig(AdConfig config) {
		
	}
	@Override
	public ArrayList<Ad> getFilteredAds(AppsIdFilter filter) {
		return null;
	}
	@Override
	public long getTTLForAds() {
		return Long.MAX_VALUE;
	}


	@Override
	public String getName() {
		return TAG;
	}
	/**
	 * Builds a new request on each call; registering DEVICE_ID_EMULATOR makes the emulator receive
	 * test ads instead of live ones.
	 */
	public AdRequest getAdRequest() {
	    // Create an ad request.
	    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

	    // Optionally populate the ad request builder.
	    adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

	    // Build the ad request.
	    AdRequest adRequest = adRequestBuilder.build();
	    return adRequest;
	  }

}
