/*
 * Checks that values written the way the preference screen writes them reach PatternSize, Settings
 * and the multi-process preference reader, and that PatternSize saves back in the same encoding.
 */
package com.telsavan.applocker.app.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telsavan.applocker.R;
import com.telsavan.applocker.common.PatternSize;
import com.telsavan.applocker.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CorePrefsAndListsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsScreenValuesReachTheirReaders() {
        // With nothing stored, the grid is 3x3 and the pattern is shown.
        assertEquals(3, PatternSize.readGridSizeFromPref(context));
        assertFalse(Settings.isHidePattern(context));

        // what the preference screen stores
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.patternsizekey), "3")
                .putBoolean(context.getString(R.string.invisiblepattern), true)
                .putString(context.getString(R.string.vibro_mute_key), "2").commit();
        // The stored list value is not the grid side: "3" reads as a 6x6 grid.
        assertEquals(6, PatternSize.readGridSizeFromPref(context));
        assertTrue(Settings.isHidePattern(context));
        // The multi-process reader sees the same default store the screen wrote to.
        assertEquals("2", PrefUtil.getDefaultSharedPreferencesInMultiProcess(context)
                .getString(context.getString(R.string.vibro_mute_key), null));

        PatternSize.SEVEN.saveToPref(context);
        assertEquals(7, PatternSize.readGridSizeFromPref(context));
        // Saving SEVEN stores "4", the list value that reads back as a 7x7 grid.
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.patternsizekey), null));
    }
}
