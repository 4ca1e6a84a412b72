package ixvirix.tracksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.telsavan.applocker.AppLockApplication;

import ixvirix.tracksdk.util.CommonUtils;
import ixvirix.tracksdk.util.PrefUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingInstallTest {
    private final StandInServer server = StandInServer.start(0);
    private final AppLockApplication app = AppLockApplication.get();

    {
        System.setProperty("tracksdk.host", server.getBaseUrl() + "events/");
        // a location is saved, so the install event looks up no outside address
        PrefUtil.saveString(app, CommonUtils.PREF_LOCATION, CommonUtils.PREF_LOCATION, "ZZ");
    }

    @After
    public void tearDown() {
        System.clearProperty("tracksdk.host");
        server.stop();
    }

    /** Requests matching all the markers, waiting (real time, at most 20 s) until there are count. */
    static List<String> await(Supplier<List<String>> source, int count, String... markers) throws Exception {
        return awaitTimed(source, count, 200, markers).list;
    }

    static Waited awaitTimed(Supplier<List<String>> source, int count, int tenths, String... markers)
            throws Exception {
        Waited w = new Waited();
        for (; ; w.tenths++) {
            w.list = new ArrayList<>();
            for (String r : source.get()) {
                boolean all = true;
                for (String m : markers) {
                    all &= r.contains(m);
                }
                if (all) {
                    w.list.add(r);
                }
            }
            if (w.list.size() >= count || w.tenths >= tenths) {
                return w;
            }
            Thread.sleep(100);
        }
    }

    static class Waited {
        List<String> list;
        int tenths;
    }

    @Test
    public void installIsPostedOnceAMinuteAfterFirstStartAndTheAlarmPostsRetention() throws Exception {
        long installDate = PrefUtil.getLong(app, "referrer", "installDate", 0);
        assertTrue(installDate > 0);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));

        // the SDK's executor keeps real time: the post comes about a minute after the start
        Waited w = awaitTimed(server::getReceivedEvents, 1, 1200, "POST /events/al/install?", "location=ZZ");
        assertEquals(1, w.list.size());
        assertTrue("posted after " + w.tenths / 10 + " s", w.tenths >= 500);
        assertTrue(w.list.get(0).contains("&installDate=" + installDate + "&"));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyAlarmService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyAlarmService.class, started).create().startCommand(0, 1);

        assertEquals(1, await(server::getReceivedEvents, 1, "POST /events/al/retention?").size());
        assertEquals(1, await(server::getReceivedEvents, 2, "/install?", "location=ZZ").size());
    }
}
