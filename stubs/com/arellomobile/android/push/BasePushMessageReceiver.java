// Stand-in for Pushwoosh's com.arellomobile.android.push.BasePushMessageReceiver (not served).
// Receives the "PACKAGE.action.PUSH_MESSAGE_RECEIVE" broadcast a push message arrives as and
// passes its intent on.
package com.arellomobile.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BasePushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onMessageReceive(intent);
    }

    /**
     * The payload is in the "pw_data_json_string" extra.
     */
    protected abstract void onMessageReceive(Intent intent);
}
