/*
 * Loads lists of package names from text assets, one per line, and either returns them as they are
 * or maps the installed ones to their display labels. Both public methods share readAppsFromAssets
 * and swallow its IOException after printing the trace.
 */
package com.telsavan.applocker.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ListedAppsProvider {

    public static final String TAG = "ListedAppsProvider";

    public static List<String> getEnemiesApps(Context context) {
        // Stays null when the asset cannot be read, so callers get null rather than an empty list.
        List<String> apps = null;
        try {
            apps = readAppsFromAssets(context, "enemy.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * The labels of the apps listed in recommended.txt that are installed, in file order. Empty
     * when none is installed or the asset cannot be read.
     */
    public static Set<String> getInstalledApplokerRecommendedApps(Context context) {
        Set<String> labels = new LinkedHashSet<String>();
        PackageManager pm = context.getPackageManager();
        try {
            for (String app : readAppsFromAssets(context, "recommended.txt")) {
                try {
                    // Packages that share a label collapse into one entry of the set;
                    // getApplicationInfo throws for a package that is not installed, which skips
                    // it.
                    labels.add(pm.getApplicationLabel(pm.getApplicationInfo(app, 0)).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return labels;
    }

    private static List<String> readAppsFromAssets(Context context, String path) throws IOException {
        List<String> apps = new LinkedList<String>();
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = assetManager.open(path);
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            // Blank lines are skipped and every space inside a line is removed, so a line such as
            // "com.example .app" becomes "com.example.app".
            if (!line.isEmpty()) {
                apps.add(line.replace(" ", ""));
            }
        }
        in.close();
        Log.d(TAG, "apps loaded " + apps.size());
        return apps;
    }

}
