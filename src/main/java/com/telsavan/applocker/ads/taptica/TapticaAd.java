/*
 * Turns one ad entry from a JSON ad feed into an Ad that the shared ad views can show, and lets
 * that ad travel through a Parcel. The static parse method reads the JSON fields and derives a
 * GAME, APP or NONE category from the entry's category names, keeping the caller's token for later
 * use. The Ad getters hand out the name, description, icon, store id and a click URL built from
 * the tracking link plus the token. writeToParcel and the Parcel constructor must stay in step
 * field by field, and CREATOR is exposed under the base Ad type.
 */
package com.telsavan.applocker.ads.taptica;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.telsavan.applocker.ads.Ad;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapticaAd extends Ad implements Parcelable {

    /**
     * JSON property names that parse looks up; org.json matching is case-sensitive, so a feed
     * using other casing makes the get calls throw.
     */
    private static final String KEY_APP_ICON_URL = "AppIconUrl";
    private static final String KEY_APP_NAME = "AppName";
    private static final String KEY_APP_PROVIDER_NAME = "AppProviderName";
    private static final String KEY_BANNER_TEXT = "BannerText";
    private static final String KEY_BLOCKED_SUB_AFFILIATES = "BlockedSubAffiliates";
    private static final String KEY_CATEGORIES = "Categories";
    private static final String KEY_CREATIVES = "Creatives";
    private static final String KEY_DAILYBUDGET = "DailyBudget";
    private static final String KEY_DESCRIPTION = "Description";
    private static final String KEY_DEVICEIDS = "DeviceIds";
    private static final String KEY_ISDEVICEIDMANDATORY = "IsDeviceIdMandatory";
    private static final String KEY_MARKETAPPID = "MarketAppId";
    private static final String KEY_MINOSVERSION = "MinOsVersion";
    private static final String KEY_NAME = "Name";
    private static final String KEY_NETWORKS = "Networks";
    private static final String KEY_PAYOUT = "Payout";
    private static final String KEY_PAYOUTTYPE = "PayoutType";
    private static final String KEY_PLATFORMS = "Platforms";
    private static final String KEY_PREVIEWLINK = "PreviewLink";
    private static final String KEY_SUPPORTEDCOUNTRIES = "SupportedCountries";
    private static final String KEY_TRACKINGLINK = "TrackingLink";

    /**
     * Matched before APPS_CATEGORIES in getCategoryByList, by exact lowercase string equality.
     */
    private static final String[] GAMES_CATEGORIES = new String[]{
            "games",
            "gambling"
    };

    private static final String[] APPS_CATEGORIES = new String[]{
            "communications",
            "entertainment",
            "financial services",
            "health and fitness",
            "shopping and retail",
            "social",
            "sports",
            "travel and local",
            "multimedia",
            "automotive",
            "books and reference",
            "lifestyle",
            "kids",
            "education",
            "news and weather"
    };

    /**
     * Fields mirror the feed's JSON keys and hold the values parse copied from it.
     */
    private String AppIconUrl;
    private String AppName;
    private String AppProviderName;
    private String BannerText;
    /**
     * Lists start non-null because the Parcel constructor reads into them with readStringList,
     * which fills an existing list.
     */
    private ArrayList<String> BlockedSubAffiliates = new ArrayList<>();
    private ArrayList<String> Categories = new ArrayList<>();
    private ArrayList<Creative> Creatives = new ArrayList<>();
    private String DailyBudget;
    private String Description;
    private ArrayList<String> DeviceIds = new ArrayList<>();
    private Boolean IsDeviceIdMandatory;
    private String MarketAppId;
    private String MinOsVersion;
    private String Name;
    private ArrayList<String> Networks = new ArrayList<>();
    private Double Payout;
    private String PayoutType;
    private ArrayList<String> Platforms = new ArrayList<>();
    private String PreviewLink;
    private ArrayList<String> SupportedCountries = new ArrayList<>();
    private String TrackingLink;

    /**
     * Caller-supplied value appended to TrackingLink in getClickUrl; it is parcelled last.
     */
    private String token;

    /**
     * Derived from Categories by getCategoryByList rather than read from JSON.
     */
    private Category category;

    /**
     * Sets only the token; every other field stays at its default until parse fills it.
     */
    public TapticaAd(String token) {
        super();
        this.token = token;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read. Creatives are not parcelled,
     * so a restored ad has an empty Creatives list.
     */
    private TapticaAd(Parcel in) {
        super();
        AppIconUrl = in.readString();
        AppName = in.readString();
        AppProviderName = in.readString();
        BannerText = in.readString();
        in.readStringList(BlockedSubAffiliates);
        in.readStringList(Categories);
        DailyBudget = in.readString();
        Description = in.readString();
        in.readStringList(DeviceIds);
        // Decodes the 1/0 int that writeToParcel writes for the flag.
        IsDeviceIdMandatory = in.readInt() == 1;
        MarketAppId = in.readString();
        MinOsVersion = in.readString();
        Name = in.readString();
        in.readStringList(Networks);
        Payout = in.readDouble();
        PayoutType = in.readString();
        in.readStringList(Platforms);
        PreviewLink = in.readString();
        in.readStringList(SupportedCountries);
        TrackingLink = in.readString();
        // Indexes Category by the ordinal written in writeToParcel, so reordering Category
        // constants changes what an older parcel decodes to.
        category = Category.values()[in.readInt()];
        token = in.readString();
    }

    /**
     * Any missing key, or a value of the wrong type for getJSONArray, getBoolean or getDouble,
     * throws JSONException and no ad is returned. PayoutType and Creatives are not read, so
     * PayoutType stays null and Creatives stays empty.
     */
    public static TapticaAd parse(String token, JSONObject element) throws JSONException {
        TapticaAd ret = new TapticaAd(token);

        ret.AppIconUrl = element.getString(KEY_APP_ICON_URL);
        ret.AppName = element.getString(KEY_APP_NAME);
        ret.AppProviderName = element.getString(KEY_APP_PROVIDER_NAME);
        ret.BannerText = element.getString(KEY_BANNER_TEXT);
        // These lists are replaced with empty ones; their JSON values are not read.
        ret.BlockedSubAffiliates = new ArrayList<>();
        ret.Categories = getListFromJsonArray(element.getJSONArray(KEY_CATEGORIES));
        // Must run after Categories is filled, since the category is computed from that list.
        ret.category = getCategoryByList(ret.Categories);
        ret.DailyBudget = element.getString(KEY_DAILYBUDGET);
        ret.Description = element.getString(KEY_DESCRIPTION);
        ret.DeviceIds = new ArrayList<>();
        ret.IsDeviceIdMandatory = element.getBoolean(KEY_ISDEVICEIDMANDATORY);
        ret.MarketAppId = element.getString(KEY_MARKETAPPID);
        ret.MinOsVersion = element.getString(KEY_MINOSVERSION);
        ret.Name = element.getString(KEY_NAME);
        ret.Networks = new ArrayList<>();
        ret.Payout = element.getDouble(KEY_PAYOUT);
        ret.Platforms = new ArrayList<>();
        ret.PreviewLink = element.getString(KEY_PREVIEWLINK);
        ret.SupportedCountries = new ArrayList<>();
        ret.TrackingLink = element.getString(KEY_TRACKINGLINK);

        return ret;
    }

    /**
     * Converts each element with toString, so numbers become their text form and nested arrays or
     * objects become JSON text. A null array yields an empty list, although parse never passes
     * one, because getJSONArray throws instead.
     */
    private static ArrayList<String> getListFromJsonArray(JSONArray array) {
        ArrayList<String> listdata = new ArrayList<String>();
        if (array != null) {
            for (int i=0;i<array.length();i++){
                try {
                    listdata.add(array.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return listdata;
    }

    /**
     * Lets callers unparcel through the base Ad type.
     */
    public static Parcelable.Creator<Ad> getCreator(){
        return CREATOR;
    }

    @Override
    public void notifyImpression() {
    }

    @Override
    public String getName() {
        return AppName;
    }

    @Override
    public String getDescription() {
        return Description;
    }

    @Override
    public String getIconUrl() {
        return AppIconUrl;
    }

    @Override
    public String getClickUrl() {
        // The token is appended directly to the tracking link, so TrackingLink is expected to end
        // where the token belongs.
        return TrackingLink + token;
    }

    @Override
    public String getImpressionUrl() {
        // No impression URL is available for this ad type.
        return null;
    }

    @Override
    public float getStoreRating() {
        // Returning 0 makes SimpleAdView hide its rating bar for this ad.
        return 0;
    }

    @Override
    public String getAppId() {
        return MarketAppId;
    }

    /**
     * Scans the whole list for a game name before looking for any app name, so ["social", "games"]
     * gives GAME even though "social" comes first. An empty list, or one with only unknown or
     * differently cased names such as "Games", falls through to NONE and logs an error.
     */
    private static Category getCategoryByList(ArrayList<String> categories) {
        Category res = Category.NONE;

        for (int i = 0; i < categories.size(); i++) {
            if (Arrays.asList(GAMES_CATEGORIES).contains(categories.get(i))) {
                res = Category.GAME;
                return res;
            }
        }

        for (int i = 0; i < categories.size(); i++) {
            if (Arrays.asList(APPS_CATEGORIES).contains(categories.get(i))) {
                res = Category.APP;
                return res;
            }
        }

        Log.e("TapticaAd", "Logic error. Could not recognize TapticaAd ad category");
        return res;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AppIconUrl);
        dest.writeString(AppName);
        dest.writeString(AppProviderName);
        dest.writeString(BannerText);
        dest.writeStringList(BlockedSubAffiliates);
        dest.writeStringList(Categories);
        dest.writeString(DailyBudget);
        dest.writeString(Description);
        dest.writeStringList(DeviceIds);
        dest.writeInt(IsDeviceIdMandatory ? 1 : 0);
        dest.writeString(MarketAppId);
        dest.writeString(MinOsVersion);
        dest.writeString(Name);
        dest.writeStringList(Networks);
        dest.writeDouble(Payout);
        dest.writeString(PayoutType);
        dest.writeStringList(Platforms);
        dest.writeString(PreviewLink);
        dest.writeStringList(SupportedCountries);
        dest.writeString(TrackingLink);
        dest.writeInt(category.ordinal());
        dest.writeString(token);
    }

    /**
     * Declared as Creator<Ad> so it can be returned by getCreator, while createFromParcel still
     * builds a TapticaAd.
     */
    public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
        public TapticaAd createFromParcel(Parcel in) {
            return new TapticaAd(in);
        }

        public TapticaAd[] newArray(int size) {
            return new TapticaAd[size];
        }
    };
}
