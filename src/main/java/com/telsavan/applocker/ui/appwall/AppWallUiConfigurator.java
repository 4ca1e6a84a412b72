/*
 * Holds the UI settings for the app wall in final fields, built through Builder and passed to
 * AppWallFragment as a Parcelable argument. Builder starts from defaults (an opaque blue tab
 * color, the default list item layout, the launcher icon as placeholder and -1 for both custom tab
 * ids), and build copies its current values. writeToParcel and the Parcel constructor write and
 * read the five ints in the same order, and both must change together when a field is added.
 */
package com.telsavan.applocker.ui.appwall;

import android.os.Parcel;
import android.os.Parcelable;

import com.telsavan.applocker.R;

public class AppWallUiConfigurator implements Parcelable {

    public final int slidingTabColor;
    public final int listItemLayoutId;
    public final int slidingTabItemLayoutId;
    public final int slidingTabItemTextViewId;
    public final int iconPreLoadImageRes;

    private AppWallUiConfigurator(Builder builder) {

        this.listItemLayoutId = builder.listItemLayoutId;
        this.slidingTabColor = builder.slidingTabColor;
        this.slidingTabItemLayoutId = builder.slidingTabItemLayoutId;
        this.slidingTabItemTextViewId = builder.slidingTabItemTextViewId;
        this.iconPreLoadImageRes = builder.iconPreLoadImageRes;
    }

    public static class Builder {

        /**
         * ARGB with alpha 0xFF, so fully opaque.
         */
        private int slidingTabColor = 0xFF33B5E5;
        private int listItemLayoutId = R.layout.item_app_wall_list_def;
        private int iconPreLoadImageRes = R.drawable.ic_launcher;
        /**
         * -1 means unset; AppWallFragment applies a custom tab view only when both this and
         * slidingTabItemTextViewId differ from -1.
         */
        private int slidingTabItemLayoutId = -1;
        private int slidingTabItemTextViewId = -1;

        /**
         * @param listItemLayoutId @see default implementation{@link com.telsavan.applocker.R.layout#item_app_wall_list_def}
         */

        public Builder setListItemLayoutId(int listItemLayoutId) {
            this.listItemLayoutId = listItemLayoutId;
            return this;
        }


        public Builder setSlidingTabColor(int slidingTabColor) {
            this.slidingTabColor = slidingTabColor;
            return this;
        }

        public Builder setSlidingTabItemLayoutId(int slidingTabItemLayoutId) {
            this.slidingTabItemLayoutId = slidingTabItemLayoutId;
            return this;
        }

        public Builder setSlidingTabItemTextViewId(int slidingTabItemTextViewId) {
            this.slidingTabItemTextViewId = slidingTabItemTextViewId;
            return this;
        }

        /**
         * @param iconPreLoadImageRes  - shows image for each list item while loading real icon from network
         */

        public void setIconPreLoadImageRes(int iconPreLoadImageRes) {
            this.iconPreLoadImageRes = iconPreLoadImageRes;
        }

        /**
         * Each call creates a new instance from the values current at that moment, so one builder
         * can produce several configurators.
         */
        public AppWallUiConfigurator build() {
            return new AppWallUiConfigurator(this);
        }

    }

    @Override
    public int describeContents() {
        // 0 because only plain ints are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the ints back in exactly this order; since all five are
        // ints, a mismatch would silently swap values instead of failing.
        dest.writeInt(this.listItemLayoutId);
        dest.writeInt(this.slidingTabColor);
        dest.writeInt(this.slidingTabItemLayoutId);
        dest.writeInt(this.slidingTabItemTextViewId);
        dest.writeInt(this.iconPreLoadImageRes);
    }

    private AppWallUiConfigurator(Parcel in) {
        this.listItemLayoutId = in.readInt();
        this.slidingTabColor = in.readInt();
        this.slidingTabItemLayoutId = in.readInt();
        this.slidingTabItemTextViewId = in.readInt();
        this.iconPreLoadImageRes = in.readInt();
    }

    /**
     * Used by the framework to rebuild the object when getParcelable reads it from the fragment
     * arguments.
     */
    public static final Parcelable.Creator<AppWallUiConfigurator> CREATOR = new Parcelable.Creator<AppWallUiConfigurator>() {
        public AppWallUiConfigurator createFromParcel(Parcel source) {
            return new AppWallUiConfigurator(source);
        }

        public AppWallUiConfigurator[] newArray(int size) {
            return new AppWallUiConfigurator[size];
        }
    };


}
