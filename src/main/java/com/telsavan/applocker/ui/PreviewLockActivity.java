/*
 * Shows a full-screen preview of a lock screen and reports whether the user chose to apply it. The
 * pattern grid is sized from the caller's SIZE extra, and the image at the PATH extra is applied
 * as the wallpaper. onCreate reads the extras, wires the two buttons and defers the wallpaper step
 * to a posted task. onClick and onBackPressed each finish with RESULT_OK and carry the choice in
 * the GALLERY_RESULT extra, so a caller must read that extra rather than the result code.
 */
package com.telsavan.applocker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.telsavan.applocker.R;
import com.telsavan.applocker.common.PatternSize;
import com.telsavan.applocker.ui.view.funpatternview.FunPatternView;
import com.telsavan.applocker.util.wallpaper.CustomLockScreenInterface;
import com.telsavan.applocker.util.wallpaper.CustomLockScreenWallpaper;

import java.io.File;

public class PreviewLockActivity extends Activity implements View.OnClickListener {

    private Button btnApply;
    private Button btnCancel;

    public static final String GALLERY_RESULT = "_res";
    public static final int RESULT_APPLY = 11;
    public static final int RESULT_CANCEL = 22;

    public static final String PATH = "_path";
    public static final String SIZE = "_size";
    private CustomLockScreenInterface wallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_background_preview);

        final FunPatternView patternView = (FunPatternView) findViewById(R.id.pattern);

        // Giving this view a click listener makes it clickable, so the empty handler still
        // consumes taps that would otherwise reach the views beneath it.
        findViewById(R.id.fake_on_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
        btnApply = (Button) findViewById(R.id.btnRight);
        btnCancel = (Button) findViewById(R.id.btnLeft);
        btnApply.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        final ImageView background = (ImageView) findViewById(R.id.background);

        // The starting Intent must supply both extras: SIZE as an int preference value and PATH as
        // a file path.
        Bundle extras = getIntent().getExtras();
        int patternSize = extras.getInt(SIZE);
        final String path = extras.getString(PATH);

        // The int is turned into its string form because PatternSize is looked up by preference
        // string. The same grid size is used for both dimensions, so a grid size of 3 gives a 3 by
        // 3 pattern.
        int size = PatternSize.getFromPrefValue("" + patternSize).getGridSize();
        patternView.setPatternSize(size, size);

        // Posted to the background view so the wallpaper work runs on the UI thread after the
        // current layout work, when container and background are attached.
        background.post(new Runnable() {
            @Override
            public void run() {
                if (new File(path).exists()) {
                    getLockWallpaper().setWallpaper(
                            (ViewGroup) findViewById(R.id.container),
                            background,
                            path,
                            getApplicationContext()
                    );
                    // With a wallpaper applied, the image view is dimmed to a quarter opacity;
                    // when the file is missing it is left fully opaque.
                    background.setAlpha(0.25f);
                } else {
                    background.setAlpha(1.0f);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {

        Intent data = new Intent();
        switch (v.getId()) {
            case R.id.btnLeft:
                data.putExtra(GALLERY_RESULT, RESULT_CANCEL);
                break;
            case R.id.btnRight:
                data.putExtra(GALLERY_RESULT, RESULT_APPLY);
                break;
        }

        // The result code is RESULT_OK for both buttons; only the extra distinguishes apply from
        // cancel.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Back is reported the same way as the cancel button, not as RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(GALLERY_RESULT, RESULT_CANCEL);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Creates the wallpaper helper on first use and reuses it for later calls.
     */
    private CustomLockScreenInterface getLockWallpaper() {
        if (wallpaper == null) {
            wallpaper = new CustomLockScreenWallpaper();
        }
        return wallpaper;
    }
}
