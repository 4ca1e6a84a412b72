/*
 * Holds one ad parsed from the ad server's JSON and carries it between Android components as a
 * Parcelable. parseJson fills the fields, the nested beacons and the optional app details;
 * checkForInstall then copies one installed flag onto the details and every beacon. Getters expose
 * the fields through the Ad contract, and notifyImpression calls the first beacon's URL.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.telsavan.applocker.ads.pubnativesdk.model;

import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.telsavan.applocker.ads.Ad;
import com.telsavan.applocker.ads.pubnativesdk.PubNativeApi;
import com.telsavan.applocker.ads.pubnativesdk.model.ad.AppDetails;
import com.telsavan.applocker.ads.pubnativesdk.model.ad.Beacon;
import com.telsavan.applocker.app.util.PackageUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubnativeAd extends Ad {

	private static final String KEY_DESCRIPTION = "description";

	private static final String KEY_PORTRAIT_BANNER_URL = "portrait_banner_url";

	private static final String KEY_BANNER_URL = "banner_url";

	private static final String KEY_ICON_URL = "icon_url";

	private static final String KEY_CTA_TEXT = "cta_text";

	private static final String KEY_TITLE = "title";

	private static final String KEY_CLICK_URL = "click_url";

	private static final String KEY_POINTS = "points";

	private static final String KEY_BEACONS = "beacons";

	private static final String KEY_APP_DETAILS = "app_details";

	/**
	 * Null when the JSON type is neither "native" nor "image"; parcelled as -1.
	 */
	private PubnativeAdsType adType = null;

	private String title;

	private String description;

	private String ctaText;

	private String iconUrl;

	private String bannerUrl;

	private String portraitBannerUrl;

	private String clickUrl;

	/**
	 * Starts empty so parseJson can append and an ad without beacons yields an empty list, not
	 * null.
	 */
	private List<Beacon> beaconList = new ArrayList<Beacon>();

	private static final String KEY_TYPE = "type";

	private int points;

	private AppDetails appDetails;

	private PubnativeAd() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes. A type of -1 restores null; any other value
	 * indexes values(), so with IMAGE, NATIVE the value 1 gives NATIVE, and reordering the enum
	 * would misread parcels.
	 */
	private PubnativeAd(Parcel in) {
		int tmpAdType = in.readInt();
		this.adType = tmpAdType == -1 ? null : PubnativeAdsType.values()[tmpAdType];
		this.points = in.readInt();
		this.title = in.readString();
		this.description = in.readString();
		this.ctaText = in.readString();
		this.iconUrl = in.readString();
		this.bannerUrl = in.readString();
		this.portraitBannerUrl = in.readString();
		this.clickUrl = in.readString();
		this.beaconList = new ArrayList<Beacon>();
		in.readList(this.beaconList, Beacon.class.getClassLoader());
		this.appDetails = in.readParcelable(AppDetails.class.getClassLoader());
	}

	/**
	 * Missing string keys become "" and missing points 0 through the opt getters; a type other
	 * than "native" or "image" leaves adType null. A beacons element that is not a JSON object
	 * throws JSONException.
	 */
	public static PubnativeAd parseJson(JSONObject json) throws JSONException {
		final PubnativeAd res = new PubnativeAd();
		String type = json.optString(KEY_TYPE);
		if ("native".equals(type)) {
			res.adType = PubnativeAdsType.NATIVE;
		}
		if ("image".equals(type)) {
			res.adType = PubnativeAdsType.IMAGE;
		}
		res.points = json.optInt(KEY_POINTS, 0);
		res.title = json.optString(KEY_TITLE);
		res.description = json.optString(KEY_DESCRIPTION);
		res.ctaText = json.optString(KEY_CTA_TEXT);
		res.iconUrl = json.optString(KEY_ICON_URL);
		res.bannerUrl = json.optString(KEY_BANNER_URL);
		res.portraitBannerUrl = json.optString(KEY_PORTRAIT_BANNER_URL);
		res.clickUrl = json.optString(KEY_CLICK_URL);

		final JSONArray beacons = json.optJSONArray(KEY_BEACONS);
		if (beacons != null) {
			for (int i = 0; i < beacons.length(); i++) {
				final JSONObject item = beacons.getJSONObject(i);
				res.beaconList.add(Beacon.parseJson(item));
			}
		}

		final JSONObject details = json.optJSONObject(KEY_APP_DETAILS);
		// app_details is optional: without it the rating is 0, the app id "" and the ad counts as
		// not installed.
		if (details != null)
			res.appDetails = AppDetails.parseJson(details);
		return res;
	}

	/**
	 * Declared as a creator of Ad, so newArray returns Ad[] and unparcelling yields the base type.
	 */
	public static Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
		@Override
		public Ad createFromParcel(Parcel in) {
			return new PubnativeAd(in);
		}

		@Override
		public Ad[] newArray(int size) {
			return new Ad[size];
		}
	};

	public static Parcelable.Creator<Ad> getCreator() {
		return CREATOR;
	}

	public List<Beacon> getBeaconList() {
		return beaconList;
	}

	/**
	 * True only for a non-null category that contains "Games", case-sensitively: "Games - Puzzle"
	 * matches, "games" does not.
	 */
	public boolean isGame() {
		if (appDetails != null) {
			final String cat = appDetails.getCategory();
			if (cat == null)
				return false;
			if (cat.contains("Games"))
				return true;
		}
		return false;
	}

	/**
	 * Fires the first beacon URL and discards the body; network errors and an ad without beacons
	 * are logged, not thrown.
	 */
	@Override
	public void notifyImpression() {
		// A non-200 response throws inside the try, so it reaches the same catch and is only
		// printed, like connection failures.
		try {
			URL url = new URL(this.getImpressionUrl());
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);

			urlConnection.connect();
			int status = urlConnection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				// we have correct status - parse server response
				PubNativeApi.inputStreamToString(urlConnection.getInputStream());
				return ;
			}
			// failed connection - something went wrong. throw IOException
			throw new IOException("response code is: " + status);

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public String getName() {
		return this.title;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public String getIconUrl() {
		return this.iconUrl;
	}

	@Override
	public String getClickUrl() {
		return clickUrl;
	}

	/**
	 * The first beacon's URL, or null for an ad with no beacons.
	 */
	@Override
	public String getImpressionUrl () {
		return beaconList.isEmpty() ? null : beaconList.get(0).getUrl();
	}

	@Override
	public float getStoreRating() {
		return this.appDetails == null ? 0 : this.appDetails.getStoreRating();
	}

	@Override
	public String getAppId() {
		return this.appDetails == null ? "" : this.appDetails.getStoreId();
	}

	/**
	 * Uses the store id as the package name for the lookup. Without app details it returns early,
	 * leaving every beacon's flag unchanged.
	 */
	public void checkForInstall(PackageManager packageManager) {
		if (appDetails == null)
			return;
		boolean isPackageInstalled = PackageUtil.isPackageInstalled(appDetails.getStoreId(), packageManager);
		appDetails.setInstalled(isPackageInstalled);
		for (Beacon beacon : beaconList) {
			beacon.setInstalled(isPackageInstalled);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order here must match the Parcel constructor; a null adType is written as -1, and beacons go
	 * through writeList, so each Beacon must be writable to a Parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.adType == null ? -1 : this.adType.ordinal());
		dest.writeInt(this.points);
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeString(this.ctaText);
		dest.writeString(this.iconUrl);
		dest.writeString(this.bannerUrl);
		dest.writeString(this.portraitBannerUrl);
		dest.writeString(this.clickUrl);
		dest.writeList(this.beaconList);
		dest.writeParcelable(this.appDetails, flags);
	}

}
