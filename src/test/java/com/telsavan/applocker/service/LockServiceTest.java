/*
 * Tests AppLockService's lock overlay, unlock counters, promotions and notifications under
 * Robolectric. setUp installs two apps, gives the locked one an icon, marks it locked in the
 * provider and stores the pattern. Each test starts the service and reports foreground apps with
 * front. It then waits with overlay or settledOverlay, which mix real sleeps with main-looper
 * time. Strokes go into the overlay's pattern view through draw. Results are read from the shadow
 * window manager, started activities and posted notifications. start keeps the controller in
 * service, which tearDown destroys.
 */
package com.telsavan.applocker.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.Config;
import com.telsavan.applocker.R;
import com.telsavan.applocker.app.BuyNowDialogActivity;
import com.telsavan.applocker.app.MainActivity;
import com.telsavan.applocker.app.util.PrefUtil;
import com.telsavan.applocker.db.contracts.table.ContractsLocked;
import com.telsavan.applocker.service.lockview.LockViewController;
import com.telsavan.applocker.ui.AppWallApplicationActivity;
import com.telsavan.applocker.util.NotificationUIHack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** Drives AppLockService as Android does: started, with UsageStatsManager reporting the app in front. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    /**
     * The package marked locked in setUp; OTHER is installed but not locked.
     */
    private static final String LOCKED = "com.example.chat";
    private static final String OTHER = "com.example.maps";
    /**
     * The package whose launcher activity decides whether the booster promotion is shown.
     */
    private static final String BOOSTER = "com.telsavan.droidbooster";
    private static final String RIGHT = "0125"; // cells row * 3 + column: "0:0,1:0,2:0,2:1"
    /**
     * Cells 0, 3, 6, 7: a stroke of valid length that differs from the stored pattern.
     */
    private static final String WRONG = "0367";

    private Application app;
    /**
     * A single bitmap instance, so the test can use assertSame to check that the lock view shows
     * this very bitmap.
     */
    private Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    private ServiceController<AppLockService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        install(LOCKED, "Secret Chat");
        install(OTHER, "Maps");
        // The icon and label are what the lock view shows for LOCKED.
        shadowOf(app.getPackageManager()).setApplicationIcon(LOCKED, new BitmapDrawable(app.getResources(), icon));
        ContentValues values = new ContentValues();
        values.put(ContractsLocked.C_PACKAGE, LOCKED);
        values.put(ContractsLocked.C_ISLOCKED, 1);
        // islocked = 1 in the locked table is what makes the service cover LOCKED.
        app.getContentResolver().insert(ContractsLocked.CONTENT_URI, values);
        PrefUtil.saveString(R.string.pref_category_main, R.string.pref_key_password, "0:0,1:0,2:0,2:1");
    }

    @After
    public void tearDown() {
        // Every test calls start; the red-dot test destroys its first service before start
        // replaces it.
        service.destroy();
    }

    @Test
    public void lockedAppIsCoveredUntilRightPatternAndStaysOpenUntilAnotherAppWasInFront() throws Exception {
        start();
        front(OTHER);
        // OTHER is not locked, so no window appears.
        assertNull(settledOverlay());

        front(LOCKED);
        View lock = overlay();
        // The name comes from the nonLocalizedLabel set in install.
        assertEquals("Secret Chat", ((TextView) lock.findViewById(R.id.tvAppName)).getText().toString());
        ImageView iv = (ImageView) lock.findViewById(R.id.imageViewAppIcon);
        assertSame(icon, ((BitmapDrawable) iv.getDrawable()).getBitmap());

        draw(lock, RIGHT);
        // The right stroke removes the window.
        assertNull(settledOverlay());
        front(LOCKED);
        // Reporting LOCKED in front again right after unlocking does not relock it.
        assertNull(settledOverlay());

        // Another app in front ends the unlock, so LOCKED is covered again the next time it comes
        // to the front.
        front(OTHER);
        assertNull(settledOverlay());
        front(LOCKED);
        draw(overlay(), RIGHT); // the reused lock view takes input again
        assertNull(settledOverlay());
    }

    @Test
    public void threeWrongPatternsShowResetWhichOpensForgotPassword() throws Exception {
        start();
        front(LOCKED);
        View lock = overlay();
        View reset = lock.findViewById(R.id.btnReset);
        draw(lock, WRONG);
        draw(lock, WRONG);
        // Two failures keep reset hidden; the third shows it.
        assertEquals(View.GONE, reset.getVisibility());
        draw(lock, WRONG);
        assertEquals(View.VISIBLE, reset.getVisibility());
        assertEquals(app.getString(R.string.msg_forgot_pattern),
                ((TextView) lock.findViewById(R.id.textViewTop)).getText().toString());

        // Reset starts MainActivity with the forgot-password action, the entry point
        // PatternFlowTest uses for the account check.
        reset.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ACTION_FORGOT_PASSWORD", started.getAction());
    }

    @Test
    public void thirtiethUnlockOpensBuyProButNotForPro() throws Exception {
        String counter = app.getString(R.string.pref_key_unlock_counter);
        // A counter of 29 makes this unlock the thirtieth.
        PrefUtil.saveInt(app, Config.PREFERENCE_NAME, counter, 29);
        start();
        front(LOCKED);
        draw(overlay(), RIGHT);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BuyNowDialogActivity.class.getName(), started.getComponent().getClassName());
        // The extra "tp" carries the dialog type, and the counter is then reset to 0.
        assertEquals(BuyNowDialogActivity.Type.AFTER_UNLOCK, started.getSerializableExtra("tp"));
        assertEquals(0, PrefUtil.getInt(app, Config.PREFERENCE_NAME, counter, -1));
        front(app.getPackageName()); // Buy Pro over the unlocked app, which stays unlocked
        assertNull(settledOverlay());
        front(LOCKED);
        // This app coming to the front between the two LOCKED reports does not count as leaving,
        // so LOCKED stays unlocked.
        assertNull(settledOverlay());

        PrefUtil.saveInt(app, Config.PREFERENCE_NAME, counter, 29);
        // In the pro version the same thirtieth unlock starts no activity; OTHER comes first so
        // that LOCKED locks again.
        AppLockApplication.get().setIsProVersion(true);
        front(OTHER);
        assertNull(settledOverlay());
        front(LOCKED);
        draw(overlay(), RIGHT);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tenthShowPostsFiveStarNotification() throws Exception {
        // With a count of 8, the first show makes nine and posts nothing; the second makes ten and
        // posts the notification.
        PrefUtil.saveInt(app, Config.PREFERENCE_NAME, LockViewController.PREF_STARS_NOTIFICATION_COUNT, 8);
        start();
        front(LOCKED);
        overlay();
        assertFalse(starNotificationPosted());
        front(OTHER);
        assertNull(settledOverlay());
        front(LOCKED);
        overlay();
        assertTrue(starNotificationPosted());
    }

    @Test
    public void boosterPromotionStagesByElapsedTimeAndNotWhenInstalled() {
        // 29 minutes after the first launch is too early for any promotion.
        launchedAgo(Duration.ofMinutes(29));
        start();
        assertNull(boosterTitleAfterStart());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BOOSTER);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = BOOSTER;
        info.activityInfo.name = BOOSTER + ".Main";
        // Makes the booster's launcher intent resolvable, so the booster counts as installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        launchedAgo(Duration.ofMinutes(31));
        // Past 30 minutes but installed, so still nothing is shown.
        assertNull(boosterTitleAfterStart());

        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(launcher, BOOSTER);
        // Once it is removed, the first stage shows; repeating the start command keeps the same
        // stage.
        assertEquals("Your device is getting slower", boosterTitleAfterStart());
        assertEquals("Your device is getting slower", boosterTitleAfterStart());
        launchedAgo(Duration.ofDays(1).plusMinutes(1));
        // A day and a minute moves to the second stage; three days and a minute moves to the
        // third.
        assertEquals("Boost your device now!", boosterTitleAfterStart());
        launchedAgo(Duration.ofDays(3).plusMinutes(1));
        assertEquals("Get rid of junk files!", boosterTitleAfterStart());
    }

    @Test
    public void serviceNotificationOpensAppListMarkedAsItsClick() {
        start();
        // The service's foreground notification: its content intent is a PendingIntent whose saved
        // Intent the shadow exposes.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(NotificationUIHack.NOTIFICATION_CLICK_LOCKED, false));
    }

    @Test
    public void redDotShowsThreeDaysAfterTheLastBasketClickAndTheBasketOpensAppWall() throws Exception {
        // One hour either side of SHOW_NEW_APPLICATIONS_INTERVAL decides whether the dot shows.
        long hour = 60 * 60 * 1000;
        basketClickedAgo(LockViewController.SHOW_NEW_APPLICATIONS_INTERVAL - hour);
        start();
        front(LOCKED);
        assertEquals(View.INVISIBLE, overlay().findViewById(R.id.ic_red_dot).getVisibility());
        front(OTHER);
        assertNull(settledOverlay());
        // Destroyed here because start replaces service; tearDown destroys the second one.
        service.destroy();

        basketClickedAgo(LockViewController.SHOW_NEW_APPLICATIONS_INTERVAL + hour);
        start();
        front(LOCKED);
        View lock = overlay();
        View dot = lock.findViewById(R.id.ic_red_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        long before = System.currentTimeMillis();
        lock.findViewById(R.id.ivBasket).performClick();
        assertEquals(View.INVISIBLE, dot.getVisibility());
        // The click stores the current time as the new basket click, restarting the interval.
        assertTrue(PrefUtil.getLong(app, R.string.pref_category_main, R.string.pref_key_show_red_dot, 0) >= before);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppWallApplicationActivity.class.getName(), started.getComponent().getClassName());
    }

    private void basketClickedAgo(long millis) {
        PrefUtil.saveLong(app, R.string.pref_category_main, R.string.pref_key_show_red_dot, System.currentTimeMillis() - millis);
    }

    /** The first launch DBNaparka recorded, as it stores it. */
    private void launchedAgo(Duration ago) {
        // Stores the current wall-clock time minus ago.
        PrefUtil.saveLong(app, "prefdb_naparka_table", "keydb_first_launch", System.currentTimeMillis() - ago.toMillis());
    }

    private void start() {
        // create, then startCommand with flags 0 and startId 1, the way the system starts the
        // service.
        service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
    }

    private String boosterTitleAfterStart() {
        // Calls onStartCommand again on the running service (startId 2), then reads the
        // notification posted under 2545.
        service.startCommand(0, 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(2545);
        // Null when no notification with that id was posted; otherwise its title.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** A notification opening this app's store page. */
    private boolean starNotificationPosted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            // Matches on the content intent's data: a market details link for this app's package.
            if (("market://details?id=" + app.getPackageName()).equals(open.getDataString())) {
                return true;
            }
        }
        return false;
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Reports pkg as moved to the front now. */
    private void front(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A MOVE_TO_FOREGROUND usage event at the current wall time is how the service learns
        // which app is in front.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Views added through the window manager; the lock overlay is the only one the tests
        // expect.
        return wm.getViews();
    }

    /** Waits for the lock window and for its appear animation to end. */
    private View overlay() throws InterruptedException {
        // Up to 100 rounds of 50 ms real sleep plus 200 ms of looper time until a window exists,
        // then 500 ms more so the appear animation can end.
        for (int i = 0; i < 100 && windows().isEmpty(); i++) {
            run(50);
        }
        run(500);
        // Fails unless exactly one window is present.
        assertEquals(1, windows().size());
        return windows().get(0);
    }

    /** The lock window, if any, once the service has seen the last change and any hide is over. */
    private View settledOverlay() throws InterruptedException {
        // Eight rounds give 800 ms of real time and 1.6 s of looper time, so a show or hide set
        // off by the last front call can finish before the windows are read.
        for (int i = 0; i < 8; i++) {
            run(100);
        }
        return windows().isEmpty() ? null : windows().get(0);
    }

    private void run(long millis) throws InterruptedException {
        // The real sleep lets work on other threads run; the looper step then runs main-thread
        // work due within 200 ms.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void draw(View lock, String cells) {
        View v = lock.findViewById(R.id.pattern);
        Resources res = v.getResources();
        float pad = res.getDimensionPixelSize(R.dimen.fun_pattern_padding);
        float top = res.getDimensionPixelSize(R.dimen.fun_pattern_padding_top);
        float cw = (v.getWidth() - 2 * pad) / 3;
        float ch = (v.getHeight() - top - pad) / 3;
        // One more pass than there are cells; the extra pass repeats the last cell as ACTION_UP.
        // For "0125" that sends DOWN at 0, MOVE at 1, 2 and 5, and UP at 5.
        for (int i = 0; i <= cells.length(); i++) {
            int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Fixed 3x3 grid: cell c sits at column c % 3 and row c / 3, and the touch goes half a
            // cell in from the cell's corner, at its centre.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pad + cw * (cell % 3 + .5f), top + ch * (cell / 3 + .5f), 0));
        }
        // idle runs what is due now without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
