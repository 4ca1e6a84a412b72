// Stand-in for Pushwoosh's com.arellomobile.android.push.utils.RegisterBroadcastReceiver (not
// served). Receives the registration broadcast PushManager sends and passes it on.
package com.arellomobile.android.push.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class RegisterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onRegisterActionReceive(context, intent);
    }

    public abstract void onRegisterActionReceive(Context context, Intent intent);
}
