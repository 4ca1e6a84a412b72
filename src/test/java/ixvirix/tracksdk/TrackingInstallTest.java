package ixvirix.tracksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.telsavan.applocker.AppLockApplication;

import ixvirix.tracksdk.util.CommonUtils;
import ixvirix.tracksdk.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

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

    /** Requests holding all the markers, once there are count of them or after tenths * 0.1 s. */
    static List<String> await(Supplier<List<String>> source, int count, int tenths, String... markers)
            throws Exception {
        for (int i = 0; ; i++) {
            List<String> res = new ArrayList<>();
            for (String r : source.get()) {
                boolean all = true;
                for (String m : markers) {
                    all &= r.contains(m);
                }
                if (all) {
                    res.add(r);
                }
            }
            if (res.size() >= count || i >= tenths) {
                return res;
            }
            Thread.sleep(100);
        }
    }

    @Test
    public void installIsPostedOnceAMinuteAfterFirstStartAndTheAlarmPostsRetention() throws Exception {
        long installDate = PrefUtil.getLong(app, "referrer", "installDate", 0);
        assertTrue(installDate > 0);

        // the SDK runs on real time (its executor and clock): the post comes a minute after the start
        List<String> install = await(server::getReceivedEvents, 1, 1200, "POST /events/al/install?", "location=ZZ");
        long after = System.currentTimeMillis() - installDate;
        assertEquals(1, install.size());
        assertTrue("posted after " + after + " ms", after >= 60000);
        assertTrue(install.get(0).contains("&installDate=" + installDate + "&"));

        // the daily alarm the tracker set starts MyAlarmService with its intent
        Intent daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(MyAlarmService.class.getName())) {
                daily = intent;
            }
        }
        Robolectric.buildService(MyAlarmService.class, daily).create().startCommand(0, 1);

        assertEquals(1, await(server::getReceivedEvents, 1, 200, "POST /events/al/retention?").size());
        // delivered once: it is not sent again with the retention
        assertEquals(1, await(server::getReceivedEvents, 2, 20, "/install?", "location=ZZ").size());
    }
}
