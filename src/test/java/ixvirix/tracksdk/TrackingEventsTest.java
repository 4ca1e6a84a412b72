/*
 * Tests the tracker's event posts after install delivery is marked done. JUnit builds a new
 * instance for each test, so the field initializers and the instance block rerun every time: they
 * start a new StandInServer, save the delivered flag and the location "XX", and point
 * "tracksdk.host" at the server's events/ path. Two tests swap in an HttpServer of their own that
 * records each request URI and answers with the status in answer. Results are read with
 * TrackingInstallTest.await, which polls a request list for entries that hold all the given
 * markers.
 */
package ixvirix.tracksdk;

import static ixvirix.tracksdk.TrackingInstallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.telsavan.applocker.AppLockApplication;

import ixvirix.tracksdk.util.CommonUtils;
import ixvirix.tracksdk.util.PrefUtil;
import ixvirix.tracksdk.util.Utils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Events once the install event was delivered, as on every start after the first. */
@RunWith(RobolectricTestRunner.class)
public class TrackingEventsTest {
    private final AppLockApplication app = AppLockApplication.get();
    private final DaggersTracker tracker = app.getDaggersTracker();
    private final StandInServer server = StandInServer.start(0);
    /**
     * Synchronized because the HttpServer handler thread adds to it while the test thread reads
     * it.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because the test thread writes it and the handler thread reads it.
     */
    private volatile int answer;
    private HttpServer own;

    {
        // The instance block runs after the field initializers above, so server is already started
        // here.
        PrefUtil.saveBoolean(app, "referrer", "installDeliveredToServer", true);
        PrefUtil.saveString(app, CommonUtils.PREF_LOCATION, CommonUtils.PREF_LOCATION, "XX");
        System.setProperty("tracksdk.host", server.getBaseUrl() + "events/");
    }

    @After
    public void tearDown() {
        System.clearProperty("tracksdk.host");
        server.stop();
        if (own != null) {
            own.stop(0);
        }
    }

    /** Points the SDK at a server of this test answering {@link #answer}. */
    private void useOwnServer() throws Exception {
        // Port 0 picks a free port; a backlog of 0 uses the system default.
        own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().toString());
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        own.start();
        // Replaces the host set at construction, and has no events/ segment, so the following
        // posts reach this server.
        System.setProperty("tracksdk.host", "http://127.0.0.1:" + own.getAddress().getPort() + "/");
    }

    private List<String> ownReceived() {
        // Copied while holding the list's lock, because iterating a synchronizedList needs its
        // monitor and await iterates what it gets.
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static long daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTimeInMillis();
    }

    @Test
    public void retentionIsSentOncePerDay() throws Exception {
        // last retention sent: yesterday; the one just sent (today); a week ago, the same weekday;
        // yesterday
        long[] lastSent = {daysAgo(1), 0, daysAgo(7), daysAgo(1)};
        // Running total of retention posts after each step: yesterday sends (1), the just-saved
        // time sends nothing (1), a week ago sends (2), yesterday again sends (3).
        int[] sentSoFar = {1, 1, 2, 3};
        for (int i = 0; i < lastSent.length; i++) {
            // A 0 leaves the time the tracker saved on the previous step.
            if (lastSent[i] != 0) {
                PrefUtil.saveLong(app, "eventsSent", "retention", lastSent[i]);
            }
            tracker.sendRetentionEvent();
            // an older event queued behind it is posted after anything the check added
            tracker.sendInAppPurchaseEvent(i, "mark" + i, 1f);
            await(server::getReceivedEvents, 1, 200, "purchaseToken=mark" + i);
            // With a count of 0, await returns after its first scan without waiting.
            assertEquals("step " + i, sentSoFar[i], await(server::getReceivedEvents, 0, 200, "/al/retention?").size());
        }
    }

    @Test
    public void purchaseAndAdmobClickEventsCarryTheirParameters() throws Exception {
        tracker.sendInAppPurchaseEvent(1234L, "token-1", 0.7f);
        tracker.sendAdmobClickEvent("ca-app-pub-1/5678");
        String id = "deviceId=" + Utils.getUniquePseudoID();
        String buy = await(server::getReceivedEvents, 1, 200, "POST /events/al/purchase?", id).get(0);
        assertTrue(buy, buy.contains("&eventDate=1234&purchaseToken=token-1&price=0.7"));
        String click = await(server::getReceivedEvents, 1, 200, "POST /events/al/admob/click?", id).get(0);
        // The expected placement is the ad unit id's part after "/": "ca-app-pub-1/5678" gives
        // 5678.
        assertTrue(click, click.contains("&placement=5678&"));
    }

    @Test
    public void failedPostIsKeptAndSentByTheNextSync() throws Exception {
        useOwnServer();
        // A 500 answer is expected to keep the event queued for a retry.
        answer = 500;
        tracker.sendInAppPurchaseEvent(1000L, "kept", 1f);
        await(this::ownReceived, 1, 200, "purchaseToken=kept");
        answer = 200;
        tracker.sendAdmobClickEvent("app/next");
        assertEquals(1, await(this::ownReceived, 1, 200, "placement=next").size());
        // The second request with this token is the retry, sent once the click post succeeds.
        assertEquals(2, await(this::ownReceived, 2, 200, "purchaseToken=kept").size());
    }

    @Test
    public void rejectedPostIsDroppedAndReported() throws Exception {
        List<String> errors = Collections.synchronizedList(new ArrayList<String>());
        tracker.setErrorsTracker((code, message) -> errors.add(code + " " + message));
        useOwnServer();
        answer = 400;
        tracker.sendInAppPurchaseEvent(400, "rejected", 1f);
        await(this::ownReceived, 1, 200, "purchaseToken=rejected");
        answer = 200;
        tracker.sendAdmobClickEvent("app/after");
        await(this::ownReceived, 1, 200, "placement=after");
        // Waits about 1 s for a second request with this token, and still expects only one: a 400
        // answer is not retried.
        assertEquals(1, await(this::ownReceived, 2, 10, "purchaseToken=rejected").size());
        assertEquals(1, errors.size());
        // The report is expected to be the status, then the request URL holding the rejected
        // token.
        assertTrue(errors.get(0), errors.get(0).startsWith("400 http://") && errors.get(0).contains("purchaseToken=rejected"));
    }
}
