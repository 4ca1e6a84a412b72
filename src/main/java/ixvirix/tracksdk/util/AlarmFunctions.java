package ixvirix.tracksdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ixvirix.tracksdk.MyAlarmService;

public class AlarmFunctions {

    /**
     * Schedules a repeating alarm that starts {@link MyAlarmService} with
     * ACTION_TRACK_APPLICATION_STILL_ON_DEVICE, first after firstStartAfter ms, then every period
     * ms. Scheduling again replaces the alarm, as the PendingIntent is the same.
     */
    public static void scheduleNotificationAlarm(Context context, long firstStartAfter, long period) {

        Intent alarmIntent = new Intent(context, MyAlarmService.class);
        alarmIntent.setAction(MyAlarmService.ACTION_TRACK_APPLICATION_STILL_ON_DEVICE);
        PendingIntent pendingIntentAlarmService = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + firstStartAfter, period, pendingIntentAlarmService);
    }

}
