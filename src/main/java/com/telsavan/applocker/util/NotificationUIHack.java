package com.telsavan.applocker.util;

import android.content.Intent;

import java.util.HashSet;

/**
 * Puts a boolean flag into Intent extras and reports it only once: after a key
 * has been read as set, later checks for the same key return false.
 */
public class NotificationUIHack {

    public static final String NOTIFICATION_CLICK_LOCKED = "NOTIFICATION_CLICK_LOCKED";
    private static NotificationUIHack instance;

    private HashSet<String> keys = new HashSet<>();

    private NotificationUIHack() {
    }

    public synchronized static NotificationUIHack get() {
        if (instance == null) {
            instance = new NotificationUIHack();
        }
        return instance;
    }

    /**
     * Returns true only the first time a set flag is seen for this key across the whole process.
     * The key is remembered in the singleton, not in the Intent, so a later Intent carrying the
     * same flag reads false.
     */
    public boolean hasKeyInBundle(Intent intent, String key) {
        // Non-short-circuit & evaluates both sides, but the result is the same as &&.
        boolean res = intent.getBooleanExtra(key, false) & !keys.contains(key);
        if (res) {
            // The set is never cleared, so each key can report true at most once per process.
            keys.add(key);
        }
        return res;
    }

    public void setKeyInBundle(Intent intent, String key) {
        intent.putExtra(key, true);
    }
}
