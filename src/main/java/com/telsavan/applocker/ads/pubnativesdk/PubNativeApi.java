/*
 * Fetches ads over HTTP and keeps them for later reads. execute builds a request URL from the
 * config's ad count and from device facts captured in the constructor, downloads the reply, parses
 * its JSON into PubnativeAd objects checked for installation, and stores them in ads. getAds and
 * getFilteredAds only read that list, so execute must run first. Failures are printed, not thrown.
 */
package com.telsavan.applocker.ads.pubnativesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.telsavan.applocker.ads.Ad;
import com.telsavan.applocker.ads.AdConfig;
import com.telsavan.applocker.ads.AdsAPI;
import com.telsavan.applocker.ads.AppsIdFilter;
import com.telsavan.applocker.ads.pubnativesdk.model.PubnativeAd;
import com.telsavan.applocker.ads.pubnativesdk.model.PubnativeAdsType;
import com.telsavan.applocker.ads.pubnativesdk.request.IconSize;
import com.telsavan.applocker.ads.pubnativesdk.request.RequestBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubNativeApi implements AdsAPI {
	public static final String TAG = "PubNativeApi";
	
	public static final String OS = "android";
	private final String bundleId;
	private final PackageManager packageManager;
	/**
	 * Null until the first execute; each execute replaces it, and a failed fetch leaves it empty.
	 */
	private List<Ad> ads;
	private AdConfig config;
	private final String osVer;
	private final String deviceModel;

	public PubNativeApi(Context context, AdConfig config) {
		super();
		this.config = config;
		this.bundleId = context.getPackageName();
		this.packageManager= context.getPackageManager();
		this.osVer = Build.VERSION.RELEASE;
		this.deviceModel = Build.MODEL;
	}

	@Override
	public boolean execute() {
		// Reset before the request so that an exception path returns with an empty list rather
		// than the previous fetch's ads.
		ads = new ArrayList<Ad>();
		String url;
		RequestBuilder builder;
		boolean res = false;
		Locale loc = Locale.getDefault();
		Log.v(TAG, "loc:"+loc.getLanguage()+"   "+loc.getCountry());
		// Asks for config.getAdsCount() native ads with 256x256 icons, described by package,
		// default locale, OS release, model and Build.SERIAL.
		builder = RequestBuilder
				.newRequest()
				.setAdsType(PubnativeAdsType.NATIVE)
				.setAppToken("YOUR_PUBNATIVE_APP_TOKEN")
				.setBundleId(bundleId)
				.setAddParam("device_type", "phone")
				.setAdCount(config.getAdsCount())
				.setLocale(loc)
				.setIconSize(IconSize.SIZE_256X256)
				.setOs(OS)
				.setOsVersion(osVer)
				.setDeviceModel(deviceModel)
				.setUserIdentifier("android_id", Build.SERIAL);
		url = builder.buildRequestUrl();
		
		Log.v(TAG, "URL:"+url);
		// Success means at least one ad parsed; a bad URL, an HTTP error or a reply whose status
		// isn't "ok" returns false with ads empty.
		try {
			String apiResponse = executeRequest(url);
			ads = parse(apiResponse);
			if(ads.size()>0){
				res = true;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}

	@Override
	public List<Ad> getAds() {
		return ads;
	}

	@Override
	public void setConfig(AdConfig config) {
		this.config = config;
	}

	/**
	 * Keeps, in order, each ad whose app id the filter lacks; it iterates ads directly, so calling
	 * it before execute throws NullPointerException.
	 */
	@Override
	public ArrayList<Ad> getFilteredAds(AppsIdFilter filter) {
		ArrayList<Ad> res = new ArrayList<>();

		for (Ad ad : ads) {
			if (!filter.contains(ad.getAppId())) {
				res.add(ad);
			}
		}
		
		return res;
	}

	@Override
	public long getTTLForAds() {
		return Long.MAX_VALUE;
	}

	/**
	 * Yields an empty list when the status isn't "ok" or "ads" is absent; a bad entry stops the
	 * loop via JSONException but keeps the ads added before it.
	 */
	private List<Ad> parse(String apiResponse) {
		List<Ad> res = new ArrayList<Ad>();
		JSONObject responseJsonObject;
		try {
			responseJsonObject = new JSONObject(apiResponse);
			final String status = responseJsonObject.optString("status");
			if ("ok".equals(status)) {
				final JSONArray adsJson = responseJsonObject.optJSONArray("ads");
				if (adsJson != null) {
					for (int i = 0; i < adsJson.length(); i++) {
						PubnativeAd ad = PubnativeAd.parseJson(adsJson.getJSONObject(i));
						// Marks each ad with whether its app is already installed; an ad without
						// app_details stays not installed.
						ad.checkForInstall(packageManager);
						res.add(ad);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	private String executeRequest(String url) throws IOException,
			URISyntaxException {
		URL u = new URL(url);

		// Going through the multi-argument URI constructor quotes characters that are illegal in a
		// URI, such as spaces in query values, before the connection is opened.
		URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(),
				u.getPort(), u.getPath(), u.getQuery(), u.getRef());
		URL fullUrl = uri.toURL();
		HttpURLConnection urlConnection = (HttpURLConnection) fullUrl
				.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);

		urlConnection.connect();
		int status = urlConnection.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			// we have correct status - parse server response
			return  inputStreamToString(urlConnection.getInputStream());
		}
		// failed connection - something went wrong. throw IOException
		throw new IOException("response code is: " + status);
	}

	// to string helper
	public static String inputStreamToString(InputStream stream) {
		// Joins lines without separators, which leaves JSON meaning intact, and on a read error
		// returns whatever was read so far.
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				stream, Charset.forName("UTF-8")));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
	@Override
	public String getName() {
		return TAG;
	}
}
