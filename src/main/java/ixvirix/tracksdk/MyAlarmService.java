/*
 * Started service that, for an intent with the still-on-device action, asks the application's
 * DaggersTracker to send a retention event.
 */
package ixvirix.tracksdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MyAlarmService  extends  Service{
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    private static final String TAG = "MyAlarmService";
    public static String ACTION_TRACK_APPLICATION_STILL_ON_DEVICE = "ACTION_TRACK_APPLICATION_STILL_ON_DEVICE";
    @Override
    public void onCreate() {
        // Only logs whether the application's tracker exists; the retention work happens in
        // onStartCommand.
        if(getApplication() instanceof TrackbleApplication){
            DaggersTracker daggersTracker = ((TrackbleApplication) getApplication()).getDaggersTracker();
            Log.e("TRACKER","uraaa");
            Log.e("TRACKER", String.valueOf(daggersTracker == null));
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents and other actions are ignored, as are applications that are not a
        // TrackbleApplication or have no tracker yet; sendRetentionEvent itself skips when one was
        // already sent today.
        if(intent!=null && ACTION_TRACK_APPLICATION_STILL_ON_DEVICE.equals(intent.getAction())){
            Log.e("TRACKER","start");
            if(getApplication() instanceof TrackbleApplication){
                DaggersTracker daggersTracker = ((TrackbleApplication) getApplication()).getDaggersTracker();
                if(daggersTracker != null){
                    daggersTracker.sendRetentionEvent();
                }
            }
        }
        //If android kills the service, it is not restarted until the next alarm
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
