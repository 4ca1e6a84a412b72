package com.telsavan.applocker.ads;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telsavan.applocker.app.util.PackageUtil;

/**
 * Filters out ads for apps that are already installed.
 */
public class AppsIdFilter {

    private final PackageManager packageManager;

    public AppsIdFilter(Context context) {
        this.packageManager = context.getPackageManager();
    }

    /**
     * True when the app with this package name is installed.
     */
    public boolean contains(String appId) {
        return PackageUtil.isPackageInstalled(appId, packageManager);
    }
}
