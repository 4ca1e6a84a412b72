package com.telsavan.applocker.app.util;

import android.content.pm.PackageManager;

public class PackageUtil {
    /**
     * Check is a package installed.
     *
     * @param packageName - string name of package, for example com.google.android.apps.maps
     * @param pm          - PackageManager.
     * @return is package installed.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        boolean installed = false;
        try {
            // Only the presence of the package matters; the returned info is discarded, and a
            // missing package is signalled by NameNotFoundException.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
