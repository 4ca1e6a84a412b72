package com.telsavan.applocker;

/**
 * Constants shared by the app: family app packages, the Play Store referrer and the name of the
 * app's own preference table.
 */
public class Config {
    /** Droid Booster, the family app offered in the drawer and promoted by DBNaparka. */
    public static final String APP_BOOSTER_PACKAGE_NAME = "com.telsavan.droidbooster";
    public static final String PACKAGE_NAME_BATTERY_SAVER = "com.telsavan.batterysaver";
    /** Referrer sent with Play Store links opened from the free version. */
    public static final String REFERRER_FREE = "utm_source%3Dapplocker%26utm_medium%3Dfree";
    /** Preference table for counters and flags that are not on the settings screen. */
    public static final String PREFERENCE_NAME = "applocker_preferences";
}
