/*
 * Rebuilds the packages table from the device's installed package list. fullUpdateDB queries
 * PackageManager and keeps the packages filterPackages accepts. It then sends one delete-all
 * followed by one insert per kept package to the packages URI through the content resolver, and
 * notifies the packages and package-view URIs. Favourites and locked rows live in their own tables
 * keyed by package name, so this refresh leaves them intact and the view rejoins them.
 */
package com.telsavan.applocker.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.db.contracts.table.ContractsPackages;
import com.telsavan.applocker.db.contracts.view.ContractsPackageView;
import com.telsavan.applocker.util.AssetUtil;

import java.util.ArrayList;
import java.util.List;

public class UpdatePackagesUtil {

    public static void fullUpdateDB(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);

        packageInfoList = filterPackages(packageInfoList, context);

        // Capacity is one more than the package count, for the leading delete. The delete must
        // come first so the inserts land in an emptied table, since that table allows duplicate
        // packages.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(packageInfoList.size()+1);
        operations.add(ContentProviderOperation.newDelete(ContractsPackages.CONTENT_URI).build());
        for(PackageInfo packageInfo : packageInfoList) {
            ContentValues values = new ContentValues();
            values.put(ContractsPackages.C_PACKAGE, packageInfo.packageName);
            // Stores the label as resolved at refresh time, in the current locale.
            values.put(ContractsPackages.C_TITLE, packageInfo.applicationInfo.loadLabel(pm).toString());
            operations.add(ContentProviderOperation.newInsert(ContractsPackages.CONTENT_URI).withValues(values).build());
        }

        long startTime = System.currentTimeMillis();
        try {
            // The work is applied in chunks of 150 operations, each committed on its own, so
            // readers could briefly see a partial table.
            ContentProviderUtils.applyBigTransactionPartially(operations, 150, contentResolver);
            // This one notice covers the whole refresh, because delete on packages sends none
            // itself; the view's readers (the apps list) get it too.
            contentResolver.notifyChange(ContractsPackages.CONTENT_URI, null);
            contentResolver.notifyChange(ContractsPackageView.CONTENT_URI, null);
        } catch (RemoteException e) {
            // Failures are only logged. The change notices above are skipped, and chunks already
            // committed stay in the table.
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        Log.v("TIME", "time "  + (endTime - startTime));
    }

    public static List<PackageInfo> filterPackages(List<PackageInfo> packageInfoList, Context context) {
        List<String> immunity = AssetUtil.readAppsFromAssets(context, "recommended_system.txt");
        List<String> systemPackagesList = AssetUtil.readAppsFromAssets(AppLockApplication.get(), "all_system.txt");
        String self = context.getPackageName();
        List<PackageInfo> res = new ArrayList<>();
        for(PackageInfo info : packageInfoList) {
            // The app's own package is never listed, whatever the asset files say.
            if(!info.packageName.equals(self)) {
                boolean immunityFlag = immunity.contains(info.packageName);
                boolean showAll = systemPackagesList.contains(info.packageName);
                // A package is kept if all_system.txt names it, or if recommended_system.txt names
                // it, or if it lacks FLAG_SYSTEM and its name does not start with com.android. For
                // example, a preinstalled app with FLAG_SYSTEM set and in neither file is dropped,
                // while a user-installed app with any other prefix is kept.
                if(showAll || (!info.packageName.startsWith("com.android") && ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) || immunityFlag) {
                    res.add(info);
                }
            }
        }

        return res;
    }
}
