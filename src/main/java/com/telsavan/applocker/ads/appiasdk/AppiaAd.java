/*
 * Represents one ad from the remote ad service. fromXMLElement() reads an ad element's child tags
 * into fields and maps the category name to a Category, and the getters expose those fields
 * through the Ad contract. The ad can be passed between Android components as a Parcelable, so
 * writeToParcel() and the private Parcel constructor must handle the same fields in the same
 * order. notifyImpression() reports a display by requesting the impression tracking URL.
 */
package com.telsavan.applocker.ads.appiasdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.telsavan.applocker.ads.Ad;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.HttpStatus;
import org.w3c.dom.Element;

public class AppiaAd extends Ad {

    /**
     * Child tag names inside an ad element; fromXMLElement() reads ten of these.
     */
    private static final String APPLICATION_ID = "appId";
    private static final String RATING_IMAGE_URL = "averageRatingImageURL";
    private static final String BID_RATE = "bidRate";
    private static final String CAMPAIGN_ID = "campaignId";
    private static final String CAMPAIGN_TYPE_ID = "campaignTypeId";
    private static final String CATEGORY_NAME = "categoryName";
    private static final String CLICK_PROXY_URL = "clickProxyURL";
    private static final String CREATIVE_ID = "creativeId";
    private static final String NUMBER_OF_RATINGS = "numberOfRatings";
    private static final String IMPRESSION_TRACKING_URL = "impressionTrackingURL";
    private static final String IS_RANDOM_PICK = "isRandomPick";
    private static final String CAMPAIGN_DISPLAY_ORDER = "campaignDisplayOrder";
    private static final String PRODUCT_THUMBNAIL = "productThumbnail";
    private static final String PRODUCT_NAME = "productName";
    private static final String PRODUCT_DESCRIPTION = "productDescription";
    private static final String PRODUCT_ID = "productId";
    private static final String RATING = "rating";
    private static final String MIN_OS_VERSION = "minOSVersion";
    private static final String MAX_OS_VERSION = "maxOSVersion";

    /**
     * Rebuilds an AppiaAd through the private Parcel constructor; arrays are typed as Ad so the
     * creator fits the base type.
     */
    public static Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel source) {
            return new AppiaAd(source);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    /**
     * Category names for getCategoryByName(). "Sports" is in both lists, and since games are
     * checked first it maps to GAME.
     */
    private static final String[] GAMES_CATEGORIES = {"Games", "All Games", "Arcade & Action", "Brain & Puzzle", "Cards & Casino", "Casual", "Racing", "Sports"};
    private static final String[] APPS_CATEGORIES = {"Apps", "All Apps", "Books & Reference", "Business", "Comics", "Communication", "Education", "Entertainment", "Finance", "Health & Fitness", "Lifestyle", "Local", "Media & Video", "Medical", "Music", "News", "Personalization", "Photography", "Productivity", "Shopping", "Social Networking", "Sports", "Tools & Utilities", "Transportation", "Travel", "Weather"};

    private String appId;
    private float rating;
    private float bidRate;
    private String ratingImageUrl;
    private String clickProxyURL;
    private String impressionURL;
    private String productName;
    private String productThumbnail;
    private String description;
    private String categoryName;
    /**
     * Derived from categoryName during parsing and carried through a Parcel as its enum ordinal.
     */
    private Category category;

    public AppiaAd() {
    }

    /**
     * Reads fields in exactly the order writeToParcel() writes them; changing the order on only
     * one side shifts every later value. Category is restored from its ordinal, so both sides must
     * share the same Category constant order.
     */
    private AppiaAd(Parcel in) {
        appId = in.readString();
        bidRate = in.readFloat();
        rating = in.readFloat();
        ratingImageUrl = in.readString();
        clickProxyURL = in.readString();
        impressionURL = in.readString();
        productName = in.readString();
        productThumbnail = in.readString();
        description = in.readString();
        categoryName = in.readString();
        category = Category.values()[in.readInt()];
    }

    /**
     * Takes the text of the first matching descendant for each field. A missing tag makes item(0)
     * return null, and a non-numeric bidRate or rating fails Float parsing; both become
     * AdParseException. For example, a rating of "4.5" gives 4.5f, while "n/a" rejects the whole
     * ad.
     */
    public static AppiaAd fromXMLElement(Element element) throws AdParseException {
        AppiaAd result = new AppiaAd();

        try {
            result.appId = element.getElementsByTagName(APPLICATION_ID).item(0).getTextContent();
            result.bidRate = Float.parseFloat(element.getElementsByTagName(BID_RATE).item(0).getTextContent());
            result.ratingImageUrl = element.getElementsByTagName(RATING_IMAGE_URL).item(0).getTextContent();
            result.clickProxyURL = element.getElementsByTagName(CLICK_PROXY_URL).item(0).getTextContent();
            result.impressionURL = element.getElementsByTagName(IMPRESSION_TRACKING_URL).item(0).getTextContent();
            result.productName = element.getElementsByTagName(PRODUCT_NAME).item(0).getTextContent();
            result.productThumbnail = element.getElementsByTagName(PRODUCT_THUMBNAIL).item(0).getTextContent();
            result.rating = Float.parseFloat(element.getElementsByTagName(RATING).item(0).getTextContent());
            result.description = element.getElementsByTagName(PRODUCT_DESCRIPTION).item(0).getTextContent();
            result.categoryName = element.getElementsByTagName(CATEGORY_NAME).item(0).getTextContent();
        } catch (NullPointerException | NumberFormatException e) {
            // a missing tag or an unreadable number: this ad is skipped, the others are kept
            throw new AdParseException();
        }
        // Runs after the try block, so an unknown category does not fail parsing and only yields
        // NONE.
        result.category = getCategoryByName(result.categoryName);
        return result;
    }

    /**
     * Matches exactly and case-sensitively against the two lists and logs when neither matches;
     * e.g. "Racing" gives GAME, while "racing" gives NONE.
     */
    private static Category getCategoryByName(String categoryName) {
        Category res = Category.NONE;
        if (Arrays.asList(GAMES_CATEGORIES).contains(categoryName)) {
            res = Category.GAME;
        } else if (Arrays.asList(APPS_CATEGORIES).contains(categoryName)) {
            res = Category.APP;
        } else {
            Log.e("AppiaAd", "Logic error. Could not recognize appia ad category");
        }
        return res;
    }

    public static Parcelable.Creator<Ad> getCreator() {
        return CREATOR;
    }

    /**
     * Connects to the impression URL with 10-second connect and read timeouts and checks for HTTP
     * 200. Any other code becomes an IOException, which, like a malformed URL, is only printed, so
     * callers never see a failure. The response body is not read.
     */
    @Override
    public void notifyImpression() {
        try {
            URL url = new URL(getImpressionUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.connect();

            int responseCode = connection.getResponseCode();

            if (responseCode != HttpStatus.SC_OK) {
                throw new IOException("response code is: " + responseCode);
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return productName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIconUrl() {
        return productThumbnail;
    }

    @Override
    public String getClickUrl() {
        return clickProxyURL;
    }

    @Override
    public String getImpressionUrl() {
        return impressionURL;
    }

    @Override
    public float getStoreRating() {
        return rating;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Writes category as its ordinal, so category must be set before parceling; fromXMLElement()
     * always sets it, at least to NONE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeFloat(bidRate);
        dest.writeFloat(rating);
        dest.writeString(ratingImageUrl);
        dest.writeString(clickProxyURL);
        dest.writeString(impressionURL);
        dest.writeString(productName);
        dest.writeString(productThumbnail);
        dest.writeString(description);
        dest.writeString(categoryName);
        dest.writeInt(category.ordinal());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
