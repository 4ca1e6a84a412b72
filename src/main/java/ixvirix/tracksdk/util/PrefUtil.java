/*
 * Static helpers over SharedPreferences: each call opens the file named by table and either reads
 * one key with the caller's default or writes one key. No state is kept between calls.
 */
package ixvirix.tracksdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the SharedPreferences file named by table.
 */
public class PrefUtil {

    private static SharedPreferences getPrefs(Context context, String table) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    /**
     * @return the saved string, or null when none is saved
     */
    public static String getString(Context context, String table, String key) {
        // Null is the default, so a missing key and a value saved as null look the same.
        return getPrefs(context, table).getString(key, null);
    }

    public static void saveString(Context context, String table, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value even before it is on disk.
        getPrefs(context, table).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String table, String key, long defValue) {
        return getPrefs(context, table).getLong(key, defValue);
    }

    public static void saveLong(Context context, String table, String key, long value) {
        getPrefs(context, table).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String table, String key, boolean defValue) {
        return getPrefs(context, table).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String table, String key, boolean value) {
        getPrefs(context, table).edit().putBoolean(key, value).apply();
    }
}
