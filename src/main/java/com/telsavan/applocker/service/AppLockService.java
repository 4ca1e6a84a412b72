package com.telsavan.applocker.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.telsavan.applocker.R;
import com.telsavan.applocker.app.MainActivity;
import com.telsavan.applocker.app.util.AlarmFunctions;
import com.telsavan.applocker.common.DBNaparka;
import com.telsavan.applocker.db.UpdatePackagesUtil;
import com.telsavan.applocker.db.contracts.table.ContractsLocked;
import com.telsavan.applocker.service.lockview.LockViewController;
import com.telsavan.applocker.util.NotificationUIHack;

/**
 * Watches which app is in front and covers a locked one with the lock screen. The check runs on a
 * worker thread, since LockViewController.showLock blocks and must not run on the main looper the
 * controller works on.
 */
public class AppLockService extends Service {

    private static final String TAG = "AppLockService";

    private static final int NOTIFICATION_ID = 1;
    private static final int NOTIFICATION_STARS_ID = 2;

    /**
     * How often the app in front is looked up, in ms.
     */
    private static final long CHECK_INTERVAL = 250;

    /**
     * How far back usage events are read. With no event in it, the app in front is unchanged.
     */
    private static final long EVENTS_PERIOD = 1000 * 60 * 60;

    private LockViewController lockViewController;
    private UsageStatsManager usageStatsManager;
    private Thread watchThread;

    private String foregroundPackage;

    /**
     * The app the lock was last shown for. It is not locked again while it stays in front, so an
     * unlocked app stays open until another app comes to the front.
     */
    private String coveredPackage;

    @Override
    public void onCreate() {
        super.onCreate();
        usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        lockViewController = new LockViewController(this, Looper.getMainLooper());

        startForeground(NOTIFICATION_ID, buildServiceNotification());
        // The alarm starts the service again should the system stop it.
        AlarmFunctions.scheduleAlarm(this, AlarmFunctions.INTERVAL, AlarmFunctions.INTERVAL);

        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdatePackagesUtil.fullUpdateDB(AppLockService.this);
            }
        }).start();

        watchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                watchForeground();
            }
        });
        watchThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DBNaparka.checkNaparka(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        watchThread.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs until the thread is interrupted, which also ends a wait inside showLock or hideLock.
     */
    private void watchForeground() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                String packageName = getForegroundPackage();
                if (packageName != null && !packageName.equals(foregroundPackage)) {
                    foregroundPackage = packageName;
                    onForegroundChanged(packageName);
                }
                Thread.sleep(CHECK_INTERVAL);
            }
        } catch (InterruptedException e) {
            Log.v(TAG, "watch stopped");
        }
    }

    /**
     * A lock still shown when another app comes to the front is hidden, and its app counts as not
     * unlocked. hideLock first waits for a show still animating, and the lock stays flagged as
     * shown while it hides. The app's own screens (Buy Pro, ads, the app wall) hide a shown lock
     * too, but coming over an unlocked app they do not end its unlock.
     */
    private void onForegroundChanged(String packageName) throws InterruptedException {
        lockViewController.hideLock();
        if (lockViewController.isLockShown()) {
            coveredPackage = null;
        }
        if (packageName.equals(getPackageName()) || packageName.equals(coveredPackage)) {
            return;
        }
        coveredPackage = null;
        if (isLocked(packageName)) {
            coveredPackage = packageName;
            showLock(packageName);
        }
    }

    /**
     * The app of the latest move-to-foreground event, or null when there was none lately.
     */
    private String getForegroundPackage() {
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(now - EVENTS_PERIOD, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }

    private boolean isLocked(String packageName) {
        Cursor cursor = getContentResolver().query(ContractsLocked.CONTENT_URI, null,
                ContractsLocked.C_PACKAGE + " = ? and " + ContractsLocked.C_ISLOCKED + " = 1",
                new String[]{packageName}, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * An app that cannot be found is covered without icon and name.
     */
    private void showLock(String packageName) throws InterruptedException {
        PackageManager pm = getPackageManager();
        Bitmap icon = null;
        String label = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            icon = toBitmap(pm.getApplicationIcon(info));
            label = pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "not found: " + packageName);
        }
        lockViewController.showLock(icon, label);
    }

    /**
     * Drawables other than bitmaps are drawn at their own size, or 1 px where they have none.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The ongoing notification opens the app list, marked as a click on this notification.
     */
    private Notification buildServiceNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationUIHack.get().setKeyInBundle(intent, NotificationUIHack.NOTIFICATION_CLICK_LOCKED);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.notification_service_title))
                .setContentText(getString(R.string.notification_service_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    /**
     * Asks for a five-star rating; a tap opens the app's page in the store.
     */
    public static void showNotificationAbout5Stars(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.notification_stars_title))
                .setContentText(context.getString(R.string.notification_stars_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_STARS_ID, notification);
    }
}
