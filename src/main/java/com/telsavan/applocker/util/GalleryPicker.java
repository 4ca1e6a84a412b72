package com.telsavan.applocker.util;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.MediaStore;

import com.telsavan.applocker.ui.PreviewLockActivity;

/**
 * Picks a lock-screen image from the gallery for a fragment and opens its preview; the results
 * come back to the fragment's onActivityResult.
 */
public class GalleryPicker {

    public static final int REQUEST_GALLERY = 1;
    /**
     * Request code of the preview, which MyPreferenceFragment tells apart from the gallery's.
     */
    public static final int REQUEST_PREVIEW = 2;

    private Preference preference;
    private int value;

    public void startGalleryForResult(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Keeps the list preference and its value index, set once an image has been picked.
     */
    public void setPreferenceValueForResult(Preference preference, int value) {
        this.preference = preference;
        this.value = value;
    }

    /**
     * The file path of the image picked in the gallery (a file URI or a media store row); a
     * gallery result also sets the value kept by setPreferenceValueForResult.
     */
    public String getPath(Fragment fragment, int requestCode, Intent data) {
        if (requestCode == REQUEST_GALLERY && preference != null) {
            ((ListPreference) preference).setValueIndex(value);
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = fragment.getActivity().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Opens PreviewLockActivity with the image and the pattern size (a pref value "0".."4").
     */
    public void previewActivity(Fragment fragment, String path, int patternSize) {
        Intent intent = new Intent(fragment.getActivity(), PreviewLockActivity.class);
        intent.putExtra(PreviewLockActivity.PATH, path);
        intent.putExtra(PreviewLockActivity.SIZE, patternSize);
        fragment.startActivityForResult(intent, REQUEST_PREVIEW);
    }
}
