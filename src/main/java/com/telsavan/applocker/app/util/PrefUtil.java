/*
 * Wraps SharedPreferences so a caller reads or writes one value with one call. Each call opens the
 * named table, private to the app, and each save commits at once. The int-id overloads turn
 * resource ids into the table and key names and take their Context from AppLockApplication.get(),
 * so they need the application created first.
 */
package com.telsavan.applocker.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telsavan.applocker.AppLockApplication;

/**
 * Reads and writes single values in named preference tables. The overloads taking int ids resolve
 * the table and the key from string resources.
 */
public class PrefUtil {

    /**
     * The table the preference screen writes, the one PreferenceManager opens by default.
     */
    public static String getDefaultTableName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    /**
     * Opens the default table with MODE_MULTI_PROCESS, so a read from another process of the app
     * sees writes made there, unlike the MODE_PRIVATE tables getTable opens.
     */
    public static SharedPreferences getDefaultSharedPreferencesInMultiProcess(Context context) {
        return context.getSharedPreferences(getDefaultTableName(context), Context.MODE_MULTI_PROCESS);
    }

    private static SharedPreferences getTable(Context context, String table) {
        return context.getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String table, String key, boolean def) {
        return getTable(context, table).getBoolean(key, def);
    }

    public static void saveBoolean(Context context, String table, String key, boolean value) {
        // commit writes to disk before returning, so the value is stored when the call ends, at
        // the cost of blocking the calling thread.
        getTable(context, table).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(int tableId, int keyId, boolean def) {
        // Uses the application instance as the Context; it is null until
        // AppLockApplication.onCreate runs.
        Context context = AppLockApplication.get();
        // Both ids become strings through getString, so a key written here matches one written
        // through the String overloads with the same text.
        return getBoolean(context, context.getString(tableId), context.getString(keyId), def);
    }

    public static void saveBoolean(int tableId, int keyId, boolean value) {
        Context context = AppLockApplication.get();
        saveBoolean(context, context.getString(tableId), context.getString(keyId), value);
    }

    public static int getInt(Context context, String table, String key, int def) {
        return getTable(context, table).getInt(key, def);
    }

    public static void saveInt(Context context, String table, String key, int value) {
        getTable(context, table).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String table, String key, long def) {
        return getTable(context, table).getLong(key, def);
    }

    public static void saveLong(Context context, String table, String key, long value) {
        getTable(context, table).edit().putLong(key, value).commit();
    }

    /**
     * Unlike the int-id boolean and string overloads, this one takes the Context from the caller.
     */
    public static long getLong(Context context, int tableId, int keyId, long def) {
        return getLong(context, context.getString(tableId), context.getString(keyId), def);
    }

    public static void saveLong(Context context, int tableId, int keyId, long value) {
        saveLong(context, context.getString(tableId), context.getString(keyId), value);
    }

    /**
     * Null when the key is unset.
     */
    public static String getString(Context context, String table, String key) {
        return getTable(context, table).getString(key, null);
    }

    public static void saveString(Context context, String table, String key, String value) {
        getTable(context, table).edit().putString(key, value).commit();
    }

    public static String getString(int tableId, int keyId) {
        Context context = AppLockApplication.get();
        return getString(context, context.getString(tableId), context.getString(keyId));
    }

    public static void saveString(int tableId, int keyId, String value) {
        Context context = AppLockApplication.get();
        saveString(context, context.getString(tableId), context.getString(keyId), value);
    }
}
