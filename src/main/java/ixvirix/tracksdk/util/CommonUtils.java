/*
 * Resolves the device's country code and caches it in preferences after the first lookup. On a
 * miss it asks a first geolocation service, and it tries a second one only when the first returns
 * nothing. As a last resort it uses the default locale's country.
 */
package ixvirix.tracksdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Locale;

public class CommonUtils {

    public final static String PREF_LOCATION = "locationtacksdk";


    public static String getLocation(Context context){
        String location = getPrefLocation(context);
        if (TextUtils.isEmpty(location)) {
            String responseString = NetworkUtil.getJSON(System.getProperty("tracksdk.geo1", "http://ip-api.com/json"), 3000);
            if (!TextUtils.isEmpty(responseString)) {
                // A non-empty reply without countryCode leaves location null; the second service
                // is then skipped and the locale is used.
                location = new Gson().fromJson(responseString, Geo.class).countryCode;
                savePrefLocation(location, context);
            } else {
                responseString = NetworkUtil.getJSON(System.getProperty("tracksdk.geo2", "http://ipinfo.io/json"), 3000);
                if (!TextUtils.isEmpty(responseString)) {
                    location = new Gson().fromJson(responseString, Geo2.class).country;
                    savePrefLocation(location, context);
                }
            }
        }
        // An empty locale country is still saved, but isEmpty treats it as a miss, so the next
        // call queries the network again.
        if (TextUtils.isEmpty(location)) {
            Locale current = Locale.getDefault();
            location = current.getCountry();
            savePrefLocation(location, context);
        }
        return location;
    }

    private static String getPrefLocation(Context context){
        // PREF_LOCATION is passed for both of PrefUtil's name arguments, and the application
        // context is used instead of the caller's.
        return PrefUtil.getString(context.getApplicationContext(),PREF_LOCATION, PREF_LOCATION);
    }

    private static void savePrefLocation(String location,Context context){
        PrefUtil.saveString(context.getApplicationContext(),PREF_LOCATION, PREF_LOCATION, location);
    }
}
