package com.telsavan.applocker;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telsavan.applocker.app.util.PrefUtil;

import ixvirix.tracksdk.DaggersTracker;
import ixvirix.tracksdk.TrackSdkConfig;
import ixvirix.tracksdk.TrackbleApplication;

/**
 * Holds the app-wide instance, the analytics tracker, the install tracker and the pro flag.
 */
public class AppLockApplication extends Application implements TrackbleApplication {
    private static final String TRACKING_ID = "UA-00000000-1";
    private static final String PREF_KEY_PRO_VERSION = "pref_key_pro_version";

    private static AppLockApplication instance;

    private DaggersTracker daggersTracker;
    private Tracker tracker;

    public static AppLockApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        daggersTracker = new DaggersTracker(this, new TrackSdkConfig(TrackSdkConfig.HighlyProduct.APP_LOCKER));
    }

    @Override
    public DaggersTracker getDaggersTracker() {
        return daggersTracker;
    }

    /**
     * The tracker is created on the first call and reused after that.
     */
    public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return tracker;
    }

    /**
     * False until a purchase sets it; kept in preferences.
     */
    public boolean isProVersion() {
        return PrefUtil.getBoolean(this, Config.PREFERENCE_NAME, PREF_KEY_PRO_VERSION, false);
    }

    public void setIsProVersion(boolean isProVersion) {
        PrefUtil.saveBoolean(this, Config.PREFERENCE_NAME, PREF_KEY_PRO_VERSION, isProVersion);
    }
}
