/*
 * Runs PubNativeApi and WidgetAdsManager against local HTTP servers under Robolectric. setUp
 * starts a StandInServer and points the pubnative.host system property at its pubnative/ path;
 * tearDown clears the property and stops the server. Tests that need other answers start a
 * one-body HttpServer through serve, which repoints the property, and stop that server themselves.
 * install marks package names as installed through the shadow package manager.
 */
package com.telsavan.applocker.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telsavan.applocker.ads.pubnativesdk.PubNativeApi;
import com.telsavan.applocker.ads.pubnativesdk.model.PubnativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** PubNativeApi and WidgetAdsManager against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdsLoadingTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        // Port 0 lets the system pick a free port; getBaseUrl carries the port chosen.
        server = StandInServer.start(0);
        System.setProperty("pubnative.host", server.getBaseUrl() + "pubnative/");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("pubnative.host");
        server.stop();
    }

    /** Marks an app as installed on this device. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void okStatusGivesRequestedAdsWithDetails() {
        PubNativeApi api = new PubNativeApi(app, new AdConfig(3));

        assertTrue(api.execute());
        List<Ad> ads = api.getAds();
        assertEquals(3, ads.size());
        PubnativeAd game = (PubnativeAd) ads.get(0);
        assertEquals("Sky Racer", game.getName());
        assertEquals("com.example.skyracer", game.getAppId());
        assertEquals(4.5f, game.getStoreRating(), 0.001f);
        assertEquals(server.getBaseUrl() + "click/0", game.getClickUrl());
        assertEquals(server.getBaseUrl() + "icons/0.png", game.getIconUrl());
        assertTrue(game.isGame());
        assertFalse(((PubnativeAd) ads.get(1)).isGame());
    }

    @Test
    public void otherStatusOrBrokenJsonGivesNoAds() throws Exception {
        String good = PubNativeApi.inputStreamToString(new URL(server.getBaseUrl() + "pubnative/native").openStream());
        for (final String body : new String[]{good.replace("\"ok\"", "\"error\""), good.substring(0, good.length() / 2)}) {
            HttpServer bad = serve(body);
            PubNativeApi api = new PubNativeApi(app, new AdConfig(5));
            // Both a non-ok status and unparsable JSON make execute return false and leave no ads.
            assertFalse(api.execute());
            assertTrue(api.getAds().isEmpty());
            // Stops this server at once; the property it set is cleared in tearDown.
            bad.stop(0);
        }
    }

    /** Answers every request with this body and points the app at it. */
    private static HttpServer serve(final String body) throws Exception {
        // Binds the loopback address on a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // Sends 200 with the exact byte length, so the client reads the whole body.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("pubnative.host", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    @Test
    public void adWithoutDetailsOrBeaconsIsKept() throws Exception {
        // The ad has only a title: no details and no beacons.
        HttpServer plain = serve("{\"status\":\"ok\",\"ads\":[{\"title\":\"Plain\"}]}");
        PubNativeApi api = new PubNativeApi(app, new AdConfig(1));
        assertTrue(api.execute());
        Ad ad = api.getFilteredAds(new AppsIdFilter(app)).get(0);
        assertEquals("Plain", ad.getName());
        // A missing rating reads as 0.
        assertEquals(0, ad.getStoreRating(), 0);
        // Must not throw although the ad has no impression beacons.
        ad.notifyImpression();
        plain.stop(0);
    }

    @Test
    public void widgetAdsManagerLeavesInstalledAppsOut() throws Exception {
        install("com.example.skyracer");
        install("com.example.weathernow");
        final List<Ad> loaded = new ArrayList<>();
        // loadAds answers asynchronously, so the test polls up to 200 times at 50 ms, about 10
        // seconds, idling the main looper each round so a callback posted there can run.
        new WidgetAdsManager(app, new AdConfig(10)).loadAds(ads -> loaded.addAll(ads));
        for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Eight ads arrive, and none of them is one of the two packages marked installed above.
        assertEquals(8, loaded.size());
        for (Ad ad : loaded) {
            assertFalse(ad.getAppId().equals("com.example.skyracer") || ad.getAppId().equals("com.example.weathernow"));
        }
    }
}
