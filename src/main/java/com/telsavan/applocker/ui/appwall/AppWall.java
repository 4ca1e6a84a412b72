package com.telsavan.applocker.ui.appwall;

import android.os.Parcel;
import android.os.Parcelable;

import com.telsavan.applocker.ads.Ad;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the app wall: its title and its ads.
 */
public class AppWall implements Parcelable {

    private final String title;
    private final List<Ad> ads;

    public AppWall(String title, List<Ad> ads) {
        this.title = title;
        this.ads = ads;
    }

    private AppWall(Parcel in) {
        this.title = in.readString();
        this.ads = new ArrayList<Ad>();
        // Each ad is written with its class name, so the ad's own CREATOR reads it back.
        in.readList(this.ads, Ad.class.getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public List<Ad> getAds() {
        return ads;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeList(this.ads);
    }

    public static final Parcelable.Creator<AppWall> CREATOR = new Parcelable.Creator<AppWall>() {
        public AppWall createFromParcel(Parcel source) {
            return new AppWall(source);
        }

        public AppWall[] newArray(int size) {
            return new AppWall[size];
        }
    };
}
