/*
 * Settings screen built from a preference XML resource, with listeners for pattern size, password
 * change, lock-screen wallpaper, vibration level and the invisible-pattern switch. Size and
 * password changes are not stored here; they are handed to an OnPreferenceActionListener.
 * Wallpaper picking runs through GalleryPicker and a preview activity and returns via
 * onActivityResult, with filePath and patternSize carried in fields between those calls. The
 * invisible-pattern switch and gallery wallpapers are open only in the pro version.
 */
package com.telsavan.applocker.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;

import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.R;
import com.telsavan.applocker.app.MainActivity;
import com.telsavan.applocker.common.PatternSize;
import com.telsavan.applocker.dialogs.AboutProDialogFragment;
import com.telsavan.applocker.ui.PreviewLockActivity;
import com.telsavan.applocker.ui.view.funpatternview.FunPatternView;
import com.telsavan.applocker.util.GalleryPicker;
import com.telsavan.applocker.util.wallpaper.CustomLockScreenInterface;
import com.telsavan.applocker.util.wallpaper.CustomLockScreenWallpaper;

public class MyPreferenceFragment extends PreferenceFragment {

    private static final String TAG = "MyPreferenceFragment";
    private OnPreferenceActionListener mListener;
    private GalleryPicker gallery;
    private Activity activity;

    private CustomLockScreenInterface wallpaper;
    private String filePath;
    /**
     * Current pattern size as the preference's integer value. It is read in onCreate, updated on
     * change and passed to the wallpaper preview.
     */
    private int patternSize;


    public void setOnPreferenceActionListener(OnPreferenceActionListener listener) {
        mListener = listener;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept because onActivityResult casts it to MainActivity, so the host must
        // be a MainActivity.
        this.activity = activity;
        this.activity.setTheme(R.style.AppTheme_Preference);
    }

    /**
     * Always returns false, so the list never stores the value by itself. Choice 0 deletes the
     * wallpaper and sets the value directly, choice 1 leaves storing to the gallery helper through
     * setPreferenceValueForResult, and any other value changes nothing.
     */
    private final OnPreferenceChangeListener onChangeWallpaperListener = new OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            int item = Integer.parseInt((String) newValue);
            // "0" is no wallpaper value
            if (item == 0) {
                getWallpaper().deleteWallpaper(getActivity().getApplicationContext());
                ListPreference pref = (ListPreference) preference;
                pref.setValueIndex(item);
            }
            // "1" is from gallery value
            else if (item == 1) {

                // Without pro, choosing the gallery only shows the upgrade dialog.
                if (AppLockApplication.get().isProVersion() == false) {
                    new AboutProDialogFragment().show(getFragmentManager(), "aboutpro");
                } else {
                    getGallery().startGalleryForResult(MyPreferenceFragment.this);
                    getGallery().setPreferenceValueForResult(preference, item);
                }
            }
            return false;
        }
    };

    /**
     * Maps the list value to a VibroLevel and vibrates once for its getTime() milliseconds as a
     * sample of the chosen strength.
     */
    private void vibrate(String newValue) {
        FunPatternView.VibroLevel vibroLevel = FunPatternView.VibroLevel.fromInt(Integer.valueOf(newValue));

        Vibrator vibe = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(vibroLevel.getTime());
    }


    public interface OnPreferenceActionListener {
        void onChangePattern();

        void migrateToNewPatternSize(PatternSize patternSize);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.preferences);
        Preference changePass = findPreference(AppLockApplication.get().getString(R.string.change_password));
        Preference changePatternSize = findPreference(AppLockApplication.get().getString(R.string.patternsizekey));
        Preference changeWallpaperAtLock = findPreference(AppLockApplication.get().getString(R.string.wallpaper_at_lockscreen));
        // Assumes the pattern-size list holds numeric strings; Integer.parseInt throws
        // NumberFormatException otherwise.
        patternSize = Integer.parseInt(((ListPreference) changePatternSize).getValue());
        changeWallpaperAtLock.setOnPreferenceChangeListener(onChangeWallpaperListener);

        changePatternSize.setOnPreferenceChangeListener(onChangePatternSize);

        changePass.setOnPreferenceClickListener(onChangePass);
        final ListPreference vibroLevelPref = (ListPreference) findPreference(AppLockApplication.get().getString(R.string.vibro_mute_key));
        vibroLevelPref.setSummary(vibroLevelPref.getEntry());
        vibroLevelPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true stores the new level; the summary is set by hand to the matching
                // entry label.
                final int indexOfValue = vibroLevelPref.findIndexOfValue((String) newValue);

                vibroLevelPref.setSummary(vibroLevelPref.getEntries()[indexOfValue]);
                vibrate((String) newValue);
                return true;
            }
        });


        final SwitchPreference inv = (SwitchPreference) findPreference(AppLockApplication.get().getString(R.string.invisiblepattern));

        // For pro users the summary is cleared. Non-pro users keep the summary from the XML, and
        // any toggle is refused with the upgrade dialog because the listener returns false.
        if (AppLockApplication.get().isProVersion()) {
            inv.setSummary("");
        }
        inv.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean change = true;
                if (AppLockApplication.get().isProVersion() == false) {
                    change = false;
                    new AboutProDialogFragment().show(getFragmentManager(), "aboutpro");
                }
                return change;
            }
        });


    }

    // OnPreferenceChangeListener for the ListPreference widget preference
    private OnPreferenceChangeListener onChangePatternSize = new OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning false leaves the stored size unchanged. Only the field is updated, and the
            // chosen size is passed to migrateToNewPatternSize.
            patternSize = Integer.parseInt((String) newValue);
            Log.v(TAG, "new size: " + newValue);
            if (mListener != null) {
                mListener.migrateToNewPatternSize(PatternSize.getFromPrefValue(String.valueOf(newValue)));
            }
            return false;
        }
    };

    private OnPreferenceClickListener onChangePass = new OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Returning false leaves the click to default preference handling after the listener
            // has been told.
            if (mListener != null) {
                mListener.onChangePattern();
            }
            return false;
        }
    };

    /**
     * The gallery pick (any request code other than REQUEST_PREVIEW) opens a preview; from the
     * preview, RESULT_APPLY saves the image and any other value reopens the gallery.
     * notHandleNextResume is called first so that returning from these activities is not handled
     * as a normal resume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
        } else {
            // second request is for preview activity
            if (requestCode == GalleryPicker.REQUEST_PREVIEW) {
                // A missing extra gives -1, which falls to the else branch and reopens the
                // gallery.
                int res = data.getExtras().getInt(PreviewLockActivity.GALLERY_RESULT, -1);
                if (res == PreviewLockActivity.RESULT_APPLY) {
                    ((MainActivity) activity).getMediator().notHandleNextResume();
                    getWallpaper().saveImage(getActivity().getApplicationContext(), filePath);
                } else {
                    ((MainActivity) activity).getMediator().notHandleNextResume();
                    getGallery().startGalleryForResult(this);
                }
            } else {

                ((MainActivity) activity).getMediator().notHandleNextResume();

                // filePath is kept in a field so that the later preview result can save this same
                // image.
                filePath = getGallery().getPath(this, requestCode, data);

                getGallery().previewActivity(this, filePath, patternSize);
            }
        }
    }


    /**
     * Created on first use and reused on later calls.
     */
    public GalleryPicker getGallery() {
        if (gallery == null) {
            gallery = new GalleryPicker();
        }
        return gallery;
    }

    private CustomLockScreenInterface getWallpaper() {

        if (wallpaper == null) {
            wallpaper = new CustomLockScreenWallpaper();
        }
        return wallpaper;
    }
}
