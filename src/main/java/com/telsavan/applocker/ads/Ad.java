package com.telsavan.applocker.ads;

import android.os.Parcelable;

/**
 * One ad from any source (PubNative, Appia, Taptica). Subclasses parse their own format and are
 * Parcelable so ads can travel in bundles, e.g. inside an AppWall.
 */
public abstract class Ad implements Parcelable {

    public abstract void notifyImpression();

    public abstract String getName();

    public abstract String getDescription();

    public abstract String getIconUrl();

    public abstract String getClickUrl();

    public abstract String getImpressionUrl();

    /**
     * 0 means the source gives no rating.
     */
    public abstract float getStoreRating();

    /**
     * Package name of the advertised app.
     */
    public abstract String getAppId();

    /**
     * Sources that know no category leave this as NONE.
     */
    public Category getCategory() {
        return Category.NONE;
    }

    public enum Category {GAME, APP, NONE}

    /**
     * Thrown when a source's answer cannot be read as an ad.
     */
    public static class AdParseException extends Exception {
    }
}
