// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent), which no registry serves.
// It is not the analytics service: it only counts the sessions the app opens and closes, and logs
// them.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static int openSessions = 0;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context) {
        openSessions++;
        Log.v(TAG, "session started, open: " + openSessions);
    }

    /**
     * An end without a started session is ignored.
     */
    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
        Log.v(TAG, "session ended, open: " + openSessions);
    }
}
