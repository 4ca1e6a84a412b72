/*
 * Tests which installed packages go into the app list, and that starting AppLockService fills the
 * package view. app builds PackageInfo objects with a system flag and a label made from the
 * package name. The filter test passes them straight to UpdatePackagesUtil. The service test
 * instead installs them in the shadow package manager, waits for the view's content observer to
 * fire, and then queries the view.
 */
package com.telsavan.applocker.db;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Looper;

import com.telsavan.applocker.db.contracts.view.ContractsPackageView;
import com.telsavan.applocker.service.AppLockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreFillTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The label is "Label " plus the package name, which is the title the service test expects in
     * each row.
     */
    static PackageInfo app(String pack, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pack;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.nonLocalizedLabel = "Label " + pack;
        return info;
    }

    /**
     * A sorted set, so the comparison goes by name whatever order the filter or query returns.
     */
    static TreeSet<String> names(List<PackageInfo> infos) {
        TreeSet<String> res = new TreeSet<>();
        for (PackageInfo i : infos) res.add(i.packageName);
        return res;
    }

    @Test
    public void filterKeepsUserAppsAndListedSystemApps() {
        List<PackageInfo> all = new ArrayList<>();
        // The expected result drops this app's own package, the non-system com.android-prefixed
        // one and the unlisted system app; user apps and listed system apps stay.
        all.add(app(context.getPackageName(), false));
        all.add(app("com.example.user", false));
        all.add(app("com.android.userprefixed", false));
        all.add(app("com.vendor.service", true));
        all.add(app("com.google.android.youtube", true)); // all_system.txt
        all.add(app("com.android.packageinstaller", true)); // recommended_system.txt only
        assertEquals("[com.android.packageinstaller, com.example.user, com.google.android.youtube]",
                names(UpdatePackagesUtil.filterPackages(all, context)).toString());
    }

    @Test
    public void startingServiceFillsPackageView() throws Exception {
        shadowOf(context.getPackageManager()).installPackage(app("com.google.android.youtube", true));
        shadowOf(context.getPackageManager()).installPackage(app("com.vendor.service", true));
        shadowOf(context.getPackageManager()).installPackage(app("com.example.user", false));
        ContentResolver resolver = context.getContentResolver();
        final AtomicBoolean viewNotified = new AtomicBoolean();
        // With a null handler, onChange runs on whatever thread notifies, which is why the flag is
        // an AtomicBoolean.
        resolver.registerContentObserver(ContractsPackageView.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                viewNotified.set(true);
            }
        });

        // create, then startCommand with flags 0 and startId 1, as the system starts the service.
        Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
        // Polls for up to 100 rounds of a main-looper idle plus 50 ms of real sleep, about five
        // seconds, until the view reports a change.
        for (int i = 0; i < 100 && !viewNotified.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(viewNotified.get());

        TreeSet<String> rows = new TreeSet<>();
        try (Cursor c = resolver.query(ContractsPackageView.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                // Each row becomes package=title, so one string compares both columns.
                rows.add(c.getString(c.getColumnIndex("package")) + "=" + c.getString(c.getColumnIndex("title")));
            }
        }
        // The unlisted system package com.vendor.service must not appear.
        assertEquals("[com.example.user=Label com.example.user, com.google.android.youtube=Label com.google.android.youtube]",
                rows.toString());
    }
}
