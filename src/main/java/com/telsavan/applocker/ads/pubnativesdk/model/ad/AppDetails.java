/*
 * Reads the app details of a PubNative ad from JSON with parseJson and carries them through a
 * Parcel with writeToParcel and CREATOR. The installed flag is not taken from the JSON; only
 * setInstalled changes it, and it travels in the Parcel with the other fields.
 */
package com.telsavan.applocker.ads.pubnativesdk.model.ad;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The "app_details" object of a PubNative ad: the advertised app's store id, category and rating,
 * and whether it is installed here.
 */
public class AppDetails implements Parcelable {

    private static final String KEY_STORE_ID = "store_id";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_STORE_RATING = "store_rating";

    private String storeId;
    private String category;
    private float storeRating;
    private boolean installed;

    private AppDetails() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: store id, category, rating,
     * then installed as an int. Changing one order without the other mixes up the fields.
     */
    private AppDetails(Parcel in) {
        this.storeId = in.readString();
        this.category = in.readString();
        this.storeRating = in.readFloat();
        this.installed = in.readInt() == 1;
    }

    /**
     * A missing rating reads as 0, which the ad views take as "no rating".
     */
    public static AppDetails parseJson(JSONObject json) {
        AppDetails res = new AppDetails();
        // optString gives an empty string, not null, when the key is missing, so the getters
        // return empty text for an absent id or category.
        res.storeId = json.optString(KEY_STORE_ID);
        res.category = json.optString(KEY_CATEGORY);
        res.storeRating = (float) json.optDouble(KEY_STORE_RATING, 0);
        return res;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getCategory() {
        return category;
    }

    public float getStoreRating() {
        return storeRating;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.storeId);
        dest.writeString(this.category);
        dest.writeFloat(this.storeRating);
        dest.writeInt(this.installed ? 1 : 0);
    }

    public static final Parcelable.Creator<AppDetails> CREATOR = new Parcelable.Creator<AppDetails>() {
        @Override
        public AppDetails createFromParcel(Parcel in) {
            return new AppDetails(in);
        }

        @Override
        public AppDetails[] newArray(int size) {
            return new AppDetails[size];
        }
    };
}
