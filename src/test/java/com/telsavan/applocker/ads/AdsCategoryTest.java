/*
 * Robolectric tests of how TapticaAd and AppiaAd parse offers and map category names to
 * Ad.Category. Helpers build a Taptica JSON offer with every string field empty and an Appia ad
 * element whose text tags all read "x", so each test varies only the category or the one field
 * under check. The last test writes a parsed Taptica ad to a Parcel and reads it back to check its
 * click URL.
 */
package com.telsavan.applocker.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.telsavan.applocker.ads.appiasdk.AppiaAd;
import com.telsavan.applocker.ads.taptica.TapticaAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

/** How Appia and Taptica ads get their category. */
@RunWith(RobolectricTestRunner.class)
public class AdsCategoryTest {

    /** A complete Taptica offer. */
    public static JSONObject tapticaJson(String name, String... categories) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : Arrays.asList("AppIconUrl", "AppProviderName", "BannerText", "DailyBudget", "Description",
                "MarketAppId", "MinOsVersion", "Name", "PreviewLink", "TrackingLink")) {
            // Each string key is present but empty, so parse finds all of them; callers can
            // replace any field with put.
            json.put(key, "");
        }
        // JSONObject.put returns the same object, so the fields chain; the categories become a
        // JSON array in the order given.
        return json.put("AppName", name).put("IsDeviceIdMandatory", false).put("Payout", 1.5)
                .put("Categories", new JSONArray(Arrays.asList(categories)));
    }

    private static Ad.Category taptica(String... categories) throws JSONException {
        return TapticaAd.parse("t", tapticaJson("A", categories)).getCategory();
    }

    private static Element element(String xml) throws Exception {
        // Parses the XML text and returns its root ad element, which fromXMLElement reads.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    private static Ad.Category appia(String categoryName) throws Exception {
        StringBuilder xml = new StringBuilder("<ad>");
        for (String tag : Arrays.asList("appId", "averageRatingImageURL", "clickProxyURL", "impressionTrackingURL",
                "productName", "productThumbnail", "productDescription")) {
            xml.append('<').append(tag).append(">x</").append(tag).append('>');
        }
        // The category name is inserted as raw XML, so callers write an ampersand as &amp; and the
        // parser gives the ad a plain ampersand.
        xml.append("<bidRate>1</bidRate><rating>4</rating><categoryName>").append(categoryName)
                .append("</categoryName></ad>");
        return AppiaAd.fromXMLElement(element(xml.toString())).getCategory();
    }

    @Test
    public void appiaCategoryComesFromTheCategoryName() throws Exception {
        assertEquals(Ad.Category.GAME, appia("Arcade &amp; Action"));
        // "Sports" is in both lists; games are looked at first
        assertEquals(Ad.Category.GAME, appia("Sports"));
        assertEquals(Ad.Category.APP, appia("Tools &amp; Utilities"));
        // Lower-case "games" maps to no category, so the names are matched as written.
        assertEquals(Ad.Category.NONE, appia("games"));
        // a missing tag or an unreadable number is a parse error, which the request skips
        for (String xml : new String[]{"<ad><appId>x</appId></ad>", "<ad><appId>x</appId><bidRate></bidRate></ad>"}) {
            try {
                AppiaAd.fromXMLElement(element(xml));
                fail("a broken ad is parsed");
            } catch (Ad.AdParseException expected) {
            }
        }
    }

    @Test
    public void tapticaGamesWinOverAppsAndMatchExactly() throws Exception {
        assertEquals(Ad.Category.GAME, taptica("social", "games"));
        assertEquals(Ad.Category.APP, taptica("kids"));
        // Taptica category names are matched exactly too: "Games" gives NONE, as does an empty
        // list.
        assertEquals(Ad.Category.NONE, taptica("Games"));
        assertEquals(Ad.Category.NONE, taptica());
        try {
            // Putting null removes Payout from the offer, so parse meets a missing key.
            TapticaAd.parse("t", tapticaJson("A", "games").put("Payout", null));
            fail("an offer without Payout is rejected");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void tapticaClickUrlKeepsItsTokenThroughAParcel() throws Exception {
        Parcel parcel = Parcel.obtain();
        // The tracking link ends with "token=", and the token passed to parse, "tok", is expected
        // appended to it.
        TapticaAd.parse("tok", tapticaJson("A", "games").put("TrackingLink", "http://t/?token=")).writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        assertEquals("http://t/?token=tok", TapticaAd.CREATOR.createFromParcel(parcel).getClickUrl());
    }
}
