// Stand-in for Pushwoosh's com.arellomobile.android.push.PushManager (not served). No push
// service is reached: registration hands out a locally made id and reports it through the
// broadcast the app's RegisterBroadcastReceiver listens for.
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    private static PushManager instance;

    private final Context context;
    private boolean started;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    /**
     * Must run before registerForPushNotifications.
     */
    public void onStartup(Context context) throws Exception {
        started = true;
    }

    /**
     * Sends "REGISTER_EVENT" with a new registration id, or "REGISTER_ERROR_EVENT" when
     * onStartup has not run, to "PACKAGE.com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION".
     */
    public void registerForPushNotifications() {
        Intent intent = new Intent(context.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
        intent.setPackage(context.getPackageName());
        if (started) {
            intent.putExtra("REGISTER_EVENT", UUID.randomUUID().toString());
        } else {
            intent.putExtra("REGISTER_ERROR_EVENT", "onStartup was not called");
        }
        context.sendBroadcast(intent);
    }
}
