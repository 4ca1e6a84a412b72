/*
 * Reads a beacon's type and url from JSON with parseJson and carries them through a Parcel,
 * together with an installed flag that only setInstalled sets.
 */
package com.telsavan.applocker.ads.pubnativesdk.model.ad;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A tracking URL of an ad ("beacons" in the PubNative JSON), e.g. the impression URL.
 */
public class Beacon implements Parcelable {

    private static final String KEY_TYPE = "type";
    private static final String KEY_URL = "url";

    private String type;
    private String url;
    private boolean installed;

    private Beacon() {
    }

    /**
     * Must read in writeToParcel's order: type, url, then installed stored as 1 or 0.
     */
    private Beacon(Parcel in) {
        this.type = in.readString();
        this.url = in.readString();
        this.installed = in.readInt() == 1;
    }

    public static Beacon parseJson(JSONObject json) {
        Beacon res = new Beacon();
        // A missing type or url reads as an empty string rather than null.
        res.type = json.optString(KEY_TYPE);
        res.url = json.optString(KEY_URL);
        return res;
    }

    public String getUrl() {
        return url;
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
        // The flag goes in as an int, 1 for true, because it is read back with readInt() == 1.
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeInt(this.installed ? 1 : 0);
    }

    public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };
}
