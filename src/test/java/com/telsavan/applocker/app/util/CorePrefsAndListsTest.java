package com.telsavan.applocker.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.telsavan.applocker.R;
import com.telsavan.applocker.common.PatternSize;
import com.telsavan.applocker.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CorePrefsAndListsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsScreenValuesReachTheirReaders() {
        assertEquals(3, PatternSize.readGridSizeFromPref(context));
        assertFalse(Settings.isHidePattern(context));

        // what the preference screen stores
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.patternsizekey), "3")
                .putBoolean(context.getString(R.string.invisiblepattern), true)
                .putString(context.getString(R.string.vibro_mute_key), "2").commit();
        assertEquals(6, PatternSize.readGridSizeFromPref(context));
        assertTrue(Settings.isHidePattern(context));
        assertEquals("2", PrefUtil.getDefaultSharedPreferencesInMultiProcess(context)
                .getString(context.getString(R.string.vibro_mute_key), null));

        PatternSize.SEVEN.saveToPref(context);
        assertEquals(7, PatternSize.readGridSizeFromPref(context));
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.patternsizekey), null));
    }

    @Test
    public void passwordSavedByIdsAndDeletedAsNull() {
        PrefUtil.saveString(R.string.pref_category_main, R.string.pref_key_password, "0,1,2");
        assertEquals("0,1,2", PrefUtil.getString(R.string.pref_category_main, R.string.pref_key_password));
        PrefUtil.saveString(R.string.pref_category_main, R.string.pref_key_password, null);
        assertNull(PrefUtil.getString(R.string.pref_category_main, R.string.pref_key_password));
    }

    @Test
    public void recommendedLabelsOnlyOfInstalledApps() {
        assertTrue(ListedAppsProvider.getInstalledApplokerRecommendedApps(context).isEmpty());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "WhatsApp";
        shadowOf(context.getPackageManager()).installPackage(info);
        assertEquals("[WhatsApp]", ListedAppsProvider.getInstalledApplokerRecommendedApps(context).toString());
    }
}
