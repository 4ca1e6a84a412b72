/*
 * Shows up to three promotional notifications, one per call, that open the store page of PACKAGE,
 * and only while that package has no launch intent on this device. logLaunch stores the
 * first-launch time once in the TABLE preferences. checkNaparka must be called repeatedly after
 * that, and it compares elapsed time against thresholds through checkTrigger and getInterval. A
 * boolean per trigger key in the same table marks notifications already shown, so each appears at
 * most once while those preferences last.
 */
package com.telsavan.applocker.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.telsavan.applocker.R;
import com.telsavan.applocker.analytics.EventSender;
import com.telsavan.applocker.app.util.PrefUtil;

public class DBNaparka {
    private static final String PACKAGE = "com.telsavan.droidbooster";

    private static final String KEY_FIRST_LAUNCH = "keydb_first_launch";
    private static final String KEY_30MIN_TRIGGER = "keydb_hour_trigger";
    private static final String KEY_DAY_TRIGGER = "keydb_day_trigger";
    private static final String KEY_3DAY_TRIGGER = "keydb_4day_trigger";
    private static final String KEY_DAYMORE_TRIGGER = "keydb_daymore_trigger";
    private static final String TABLE = "prefdb_naparka_table";
    private static final int NOTIF_ID = 2545;

    /**
     * A stored 0 means unset, so only the first call stores a time and later calls keep it.
     */
    public static void logLaunch(Context context) {
        long launch = PrefUtil.getLong(context, TABLE, KEY_FIRST_LAUNCH, 0);
        if(launch==0) {
            launch = System.currentTimeMillis();
            PrefUtil.saveLong(context,TABLE,KEY_FIRST_LAUNCH, launch);
        }
    }

    /**
     * Counts from first launch, not from the previous notification. If logLaunch never ran, launch
     * is 0, the difference is the whole epoch time, and every interval passes.
     */
    private static boolean checkTrigger(Context context, long intervalMillis) {
        long time = System.currentTimeMillis();
        long launch = PrefUtil.getLong(context, TABLE, KEY_FIRST_LAUNCH, 0);
        if(time -launch >=intervalMillis)
            return true;

        return false;
    }

    /**
     * Thresholds are 30 min = 1,800,000 ms, 1 day = 86,400,000 ms and 3 days = 259,200,000 ms,
     * each within int range. Any other key returns 0, which checkTrigger always treats as reached.
     */
    private static long getInterval(String key) {
        if(KEY_30MIN_TRIGGER.equals(key))
            return 1000*60*30;
        if(KEY_DAY_TRIGGER.equals(key))
            return 1000*60*60*24;
        if(KEY_3DAY_TRIGGER.equals(key))
            return 1000*60*60*24*3;

        return 0;
    }

    public static void checkNaparka(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(PACKAGE);

        // Only nag while the booster app is not installed
        if(launchIntent==null) {
            EventSender sender = EventSender.getInstance();

            // The else-if chain shows only the earliest unshown trigger whose time has passed. For
            // example, a first check four days after launch shows the 30-minute notice, and the
            // later two follow on the next two calls. The flag is saved first, so an exception
            // while showing does not lead to a repeat.
            if(!PrefUtil.getBoolean(context,TABLE,KEY_30MIN_TRIGGER,false) && checkTrigger(context,getInterval(KEY_30MIN_TRIGGER))) {
                PrefUtil.saveBoolean(context,TABLE,KEY_30MIN_TRIGGER,true);
                showNotification(context,"Your device is getting slower",
                        "Tap to install Droid Booster");

                sender.sendGoogleEventWithLabel("Show Notification","DB01");
            } else
            if(!PrefUtil.getBoolean(context,TABLE,KEY_DAY_TRIGGER,false) && checkTrigger(context,getInterval(KEY_DAY_TRIGGER))) {
                PrefUtil.saveBoolean(context,TABLE,KEY_DAY_TRIGGER,true);
                showNotification(context,"Boost your device now!",
                        "Your phone needs a speed boost");

                sender.sendGoogleEventWithLabel("Show Notification","DB02");
            } else
            if(!PrefUtil.getBoolean(context,TABLE,KEY_3DAY_TRIGGER,false) && checkTrigger(context,getInterval(KEY_3DAY_TRIGGER))) {
                PrefUtil.saveBoolean(context,TABLE,KEY_3DAY_TRIGGER,true);
                showNotification(context, "Get rid of junk files!",
                        "Your phone needs a speed boost");

                sender.sendGoogleEventWithLabel("Show Notification","DB03");
            }
        }
    }

    private static void showNotification(Context context, String title, String text) {
        // Prepare intent which is triggered if the
        // notification is selected
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.dbicon)
                .setContentTitle(title)
                .setContentText(text);

        String myUrl = getMarketURI(context);

        Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        Notification notification = mBuilder.build();

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Plain assignment replaces every flag build() set, leaving only auto-cancel, so a tap
        // dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIF_ID, notification);
    }

    private static String getMarketURI(Context context) {
        return "market://details?id=" + PACKAGE;
    }
}
