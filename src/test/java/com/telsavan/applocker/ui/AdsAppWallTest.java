/*
 * Shows the lock screen through LockViewController, taps its basket button and checks the app wall
 * activity that this starts. The test checks the two tab titles, the first game row's title and
 * its icon loaded from the server, and that tapping the row opens a browser on the server's click
 * URL and sends an analytics hit. setUp and tearDown bracket each test with a StandInServer and
 * the "pubnative.host" system property pointing at it. waitFor lets background work reach the main
 * thread while the test waits.
 */
package com.telsavan.applocker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.R;
import com.telsavan.applocker.analytics.EventSender;
import com.telsavan.applocker.service.lockview.LockViewController;
import com.telsavan.applocker.ui.appwall.AppWallFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The lock screen's basket opens the app wall with the stand-in server's ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsAppWallTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // Port 0 lets the system pick a free port, so every expected URL must be built from
        // getBaseUrl().
        server = StandInServer.start(0);
        // Set before the test body runs, so any read of the property during the test resolves to
        // this server's pubnative/ path.
        System.setProperty("pubnative.host", server.getBaseUrl() + "pubnative/");
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so a later test does not inherit a host that no longer
        // answers.
        System.clearProperty("pubnative.host");
        server.stop();
    }

    /**
     * Checks the condition before each sleep and tries at most 200 times at 50 ms, about 10 s in
     * all, then returns without failing, so callers must assert afterwards. Idling the main looper
     * after each sleep runs work that other threads posted there.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Assumes the drawable is a BitmapDrawable; any other drawable makes the cast throw.
     */
    private static int iconPixel(ImageView icon) {
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void basketOpensAppWallWithTabsAndTapOpensClickUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new LockViewController(app, Looper.getMainLooper()).showLock(null, "Mail");
        // Idling runs work the controller posted to the main looper, so the lock view has been
        // added to the WindowManager before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager shadow records added views instead of drawing them; the
        // first recorded view is the lock view.
        View lockView = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews().get(0);
        lockView.findViewById(R.id.btn_basket).performClick();

        // Robolectric records started activities instead of launching them, so the activity is
        // built from the recorded intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppWallApplicationActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AppWallApplicationActivity> controller =
                Robolectric.buildActivity(AppWallApplicationActivity.class, intent).setup();
        final AppWallApplicationActivity activity = controller.get();
        // The fragment may be added only after main-looper work runs, so the test waits for it by
        // tag.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(AppWallFragment.FRAGMENT_TAG) != null);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Apps", pager.getAdapter().getPageTitle(0));
        assertEquals("Games", pager.getAdapter().getPageTitle(1));
        ListView games = (ListView) pager.getChildAt(1);
        assertEquals(5, games.getCount());
        // A null convertView makes the adapter build a new row, which starts its own icon load;
        // the test keeps this row to watch it.
        final View row = games.getAdapter().getView(0, null, games);
        assertEquals("Sky Racer", ((TextView) row.findViewById(R.id.app_title)).getText().toString());
        // the server's icon (red) replaces the loading image
        final ImageView icon = (ImageView) row.findViewById(R.id.app_icon);
        // The loop ends once pixel (1,1) matches the server's icon colour; the assertion after it
        // fails if that never happened.
        waitFor(() -> iconPixel(icon) == 0xFFE53935);
        assertEquals(0xFFE53935, iconPixel(icon));

        games.performItemClick(row, 0, 0);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getBaseUrl() + "click/0", browser.getDataString());
        // The tap's hit is the last one sent; "&ea" and "&el" are the Measurement Protocol's event
        // action and label keys.
        List<Map<String, String>> hits = AppLockApplication.get().getTracker().getSentHits();
        assertEquals(EventSender.EVENT_CLICK_ADV_APPWALL, hits.get(hits.size() - 1).get("&ea"));
        assertEquals("Sky Racer", hits.get(hits.size() - 1).get("&el"));
    }
}
