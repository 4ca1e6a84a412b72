/*
 * Tests that the EventSender singleton sends screen views and events as hits to the application's
 * Tracker. The test reads the hit maps the Tracker records. It checks that a repeated screen view
 * of the app list is sent once. It checks that events carry the current category, action, label
 * and last screen name, and that the category set for one event does not carry over to the next.
 */
package com.telsavan.applocker.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.analytics.Tracker;
import com.telsavan.applocker.AppLockApplication;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingAnalyticsTest {

    @Test
    public void screensAndEventsReachTheApplicationsTracker() {
        EventSender sender = EventSender.getInstance();
        sender.sendScreenAppList();
        sender.sendScreenAppList();
        EventSender.getInstance().setCategory(EventSender.CATEGORY_LOCK_SCREEN).sendClickAdvEvent("banner");
        EventSender.getInstance().sendEvent("Rate");

        Tracker tracker = AppLockApplication.get().getTracker();
        List<Map<String, String>> hits = tracker.getSentHits();
        // Two app list screen views and two events produce three hits, so the second, identical
        // screen view was not sent.
        assertEquals(3, hits.size());
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals(EventSender.SCREEN_APP_LIST, hits.get(0).get("&cd"));
        Map<String, String> click = hits.get(1);
        assertEquals("event", click.get("&t"));
        assertEquals(EventSender.CATEGORY_LOCK_SCREEN, click.get("&ec"));
        assertEquals(EventSender.EVENT_CLICK_ADV, click.get("&ea"));
        assertEquals("banner", click.get("&el"));
        // The click also carries the screen name of the earlier screen view.
        assertEquals(EventSender.SCREEN_APP_LIST, click.get("&cd"));
        // The category set on the click does not stay: the plain event that follows reports
        // "Unknown" and has no label.
        assertEquals("Unknown", hits.get(2).get("&ec"));
        assertEquals("Rate", hits.get(2).get("&ea"));
        assertNull(hits.get(2).get("&el"));
    }
}
