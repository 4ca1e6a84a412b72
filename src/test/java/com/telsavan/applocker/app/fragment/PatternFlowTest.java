/*
 * Robolectric tests that run MainActivity, feed touch strokes into its pattern view, and then
 * check the prompt text, the buttons, the stored pattern string and whether the app list has slid
 * in. Each test first seeds preferences such as the saved pattern, the first-run flag, or the
 * vibration and size settings. It then starts the activity, either with start or by building it
 * with an intent. After that it alternates draw with idle. idle advances the paused main looper by
 * two seconds so that posted and delayed work has run before the asserts. Stored patterns are
 * column:row pairs joined by commas, so dots A {0,1,2,5} on a 3x3 grid become 0:0,1:0,2:0,2:1.
 */
package com.telsavan.applocker.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telsavan.applocker.R;
import com.telsavan.applocker.app.MainActivity;
import com.telsavan.applocker.app.util.PrefUtil;
import com.telsavan.applocker.common.PatternSize;
import com.telsavan.applocker.ui.view.funpatternview.FunPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Drives the real pattern view with touches through MainActivity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternFlowTest {
    // Dots by index on an n x n grid (row * n + column).
    private static final int[] A = {0, 1, 2, 5};
    /**
     * Stored form of A, with each dot written as column:row; dot 5 is row 1, column 2, so it is
     * written 2:1.
     */
    private static final String A_SAVED = "0:0,1:0,2:0,2:1";
    /**
     * Dots 0, 3, 6, 7 run down the left column and then one step right, and are stored as
     * 0:0,0:1,0:2,1:2, as the later tests expect.
     */
    private static final int[] B = {0, 3, 6, 7};
    /**
     * Three dots: the create step rejects this as too short, while the check step counts it as a
     * plain wrong attempt.
     */
    private static final int[] SHORT = {0, 1, 2};

    private static void idle() {
        // Advances the main looper clock by two seconds and runs everything due by then, so
        // delayed posts from the activity and the view finish before the next assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static MainActivity start() {
        // setup() runs the activity through its create, start and resume steps and makes it
        // visible; idle then lets work posted by those steps run.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    /** Draws one stroke through the centres of the given dots. */
    private static void draw(MainActivity a, int n, int... dots) {
        FunPatternView v = (FunPatternView) a.findViewById(R.id.pattern);
        Resources r = a.getResources();
        float pad = r.getDimensionPixelSize(R.dimen.fun_pattern_padding);
        float top = r.getDimensionPixelSize(R.dimen.fun_pattern_padding_top);
        // Cell size is the view size minus its paddings (left and right pad for width; top and
        // bottom for height) split n ways. For example, width 300 and pad 10 on a 3x3 grid give cw
        // = 280 / 3 ≈ 93.3.
        float cw = (v.getWidth() - 2 * pad) / n;
        float ch = (v.getHeight() - top - pad) / n;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // A dot index splits into column index % n and row index / n. Dot 5 on 3x3 is column
            // 2, row 1, so x = pad + cw * 2.5, the centre of that cell.
            x = pad + cw * (dots[i] % n + 0.5f);
            y = top + ch * (dots[i] / n + 0.5f);
            // The first dot opens the stroke with ACTION_DOWN and the rest are ACTION_MOVE; every
            // event shares the same down time and event time t.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The stroke ends with ACTION_UP at the last dot's centre.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void assertTop(MainActivity a, int msg) {
        assertEquals(a.getString(msg), ((TextView) a.findViewById(R.id.textViewTop)).getText().toString());
    }

    private static boolean listShown(MainActivity a) {
        // The test counts the app list as shown when the pattern view has been shifted left of its
        // place.
        return a.findViewById(R.id.pattern_view).getTranslationX() < 0;
    }

    private static String saved() {
        // Reads the stored pattern string, which is null while none has been saved, as the
        // first-run test asserts.
        return PrefUtil.getString(R.string.pref_category_main, R.string.pref_key_password);
    }

    private static MainActivity startWithPattern(String pattern) {
        PrefUtil.saveString(R.string.pref_category_main, R.string.pref_key_password, pattern);
        // With a password present and first-run cleared, the activity opens in check mode with the
        // enter-pattern prompt instead of the create flow.
        PrefUtil.saveBoolean(R.string.pref_category_main, R.string.pref_key_first_run, false);
        return start();
    }

    /** Settings as the drawer opens them. */
    private static MyPreferenceFragment openSettings(MainActivity a) {
        // Calls the same mediator step the drawer uses. The settings fragment then sits in
        // settings_container of the child fragment manager of whichever fragment holds
        // R.id.container.
        a.getMediator().onGoToSetting();
        idle();
        return (MyPreferenceFragment) a.getFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Draws, confirms and draws again. */
    private static void create(MainActivity a, int n, int... dots) {
        draw(a, n, dots);
        // btnRight is the confirm button; after a valid first stroke it moves the flow to the
        // repeat step.
        a.findViewById(R.id.btnRight).performClick();
        assertTop(a, R.string.msg_draw_again_pattern);
        draw(a, n, dots);
    }

    @Test
    public void firstRunCreatesPatternAndShowsList() {
        MainActivity a = start();
        View confirm = a.findViewById(R.id.btnRight);
        assertTop(a, R.string.msg_create_pattern);
        // Confirm stays disabled until a first stroke has been accepted.
        assertFalse(confirm.isEnabled());

        draw(a, 3, SHORT);
        // In the create step a three-dot stroke is rejected for its length.
        assertTop(a, R.string.msg_error_wrong_length);
        // Default vibration preference "1": a short vibration per dot.
        Vibrator vib = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator shadow reports the duration last requested, which must equal the short
        // level's time.
        assertEquals(FunPatternView.VibroLevel.SHORT.getTime(), shadowOf(vib).getMilliseconds());

        draw(a, 3, A);
        assertTop(a, R.string.msg_confirm_pattern);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        draw(a, 3, B);
        // A different second stroke reports a mismatch and leaves nothing stored.
        assertTop(a, R.string.msg_error_wrong_confirm);
        assertNull(saved());

        // After the mismatch the next stroke is taken as a new first pattern, so create can run
        // the full draw, confirm and repeat cycle.
        create(a, 3, A);
        assertEquals(A_SAVED, saved());
        // Both reads default to true, so these asserts pass only if false was actually stored for
        // first-run and for the tutorial flag.
        assertFalse(PrefUtil.getBoolean(R.string.pref_category_main, R.string.pref_key_first_run, true));
        assertFalse(PrefUtil.getBoolean(a, MainActivity.PREF_KEY_TUTORIAL_CATEGORY, MainActivity.PREF_KEY_NEED_TO_SHOW_TUTORIAL, true));
        assertTrue(listShown(a));
    }

    @Test
    public void laterStartChecksPatternThirdErrorOffersReset() {
        // Stores vibration level "0" in the multi-process default preferences before the activity
        // starts.
        PrefUtil.getDefaultSharedPreferencesInMultiProcess(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.vibro_mute_key), "0").commit();
        MainActivity a = startWithPattern(A_SAVED);
        View reset = a.findViewById(R.id.btnReset);
        assertTop(a, R.string.msg_enter_pattern);
        // In check mode the confirm button row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.button_container).getVisibility());

        draw(a, 3, SHORT);
        // Unlike the create step, a short stroke in check mode gives the generic wrong message.
        assertTop(a, R.string.msg_error_wrong);
        draw(a, 3, B);
        assertTop(a, R.string.msg_error_wrong);
        // Two failures keep reset hidden; the third shows it and switches the prompt to the
        // forgot-pattern text.
        assertEquals(View.GONE, reset.getVisibility());
        draw(a, 3, B);
        assertTop(a, R.string.msg_forgot_pattern);
        assertEquals(View.VISIBLE, reset.getVisibility());
        assertFalse(listShown(a));
        // Vibration preference "0" is off.
        Vibrator vib = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // Level "0" means no vibration was requested, so the shadow reports 0 ms.
        assertEquals(0, shadowOf(vib).getMilliseconds());

        draw(a, 3, A);
        // The right pattern hides reset again and slides the list in.
        assertEquals(View.GONE, reset.getVisibility());
        assertTrue(listShown(a));
        // back to the pattern state, the pattern view is in place again
        new AppLockerViewManager(a.findViewById(R.id.pattern_view), a.findViewById(R.id.apps_view))
                .setState(AppLockerViewManager.State.SHOW_PATTERN);
        // A manager the test builds over the same two views undoes the shift the activity applied,
        // putting the pattern view back in place.
        assertFalse(listShown(a));
    }

    @Test
    public void changePatternFromSettings() {
        MainActivity a = startWithPattern(A_SAVED);
        // Unlocks with the stored pattern before opening settings.
        draw(a, 3, A);
        MyPreferenceFragment prefs = openSettings(a);
        // Invokes the change-password preference's click listener directly, as a tap on that row
        // would.
        prefs.findPreference(a.getString(R.string.change_password)).getOnPreferenceClickListener()
                .onPreferenceClick(prefs.findPreference(a.getString(R.string.change_password)));
        idle();

        // The change flow first asks for the old pattern; once it matches, the create step appears
        // with its button row visible.
        draw(a, 3, A);
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_container).getVisibility());
        assertTop(a, R.string.msg_create_pattern);
        create(a, 3, B);
        // B stored as column:row pairs: dots 0, 3, 6, 7 become 0:0,0:1,0:2,1:2.
        assertEquals("0:0,0:1,0:2,1:2", saved());
        idle();
        // Saving the new pattern returns the container to the settings fragment.
        assertTrue(a.getFragmentManager().findFragmentById(R.id.container) instanceof SettingContainerFragment);
        // Back in settings, the burger opens the drawer again.
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // The navigation button is an ImageButton child of the toolbar; clicking every such child
        // reaches it without needing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        a.getDrawerLayout().computeScroll(); // as a drawn frame does: the slide has ended by now
        assertTrue(a.getDrawerLayout().isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void sizeIsSavedOnlyWithTheNewPattern() {
        MainActivity a = startWithPattern(A_SAVED);
        draw(a, 3, A);
        MyPreferenceFragment prefs = openSettings(a);
        android.preference.Preference size = prefs.findPreference(a.getString(R.string.patternsizekey));
        // Calls the size preference's change listener with "1" as if it were chosen in the list;
        // the grid read back later is 4.
        size.getOnPreferenceChangeListener().onPreferenceChange(size, "1");
        idle();

        // The old pattern is checked on the old 3x3 grid, the new one drawn on 4x4.
        draw(a, 3, A);
        int[] c = {0, 1, 2, 3, 7};
        draw(a, 4, c);
        // The 4x4 stroke is accepted while the stored size is still 3, so until the repeat
        // succeeds the new size lives only in the flow.
        assertTop(a, R.string.msg_confirm_pattern);
        assertEquals(3, PatternSize.readGridSizeFromPref(a));
        a.findViewById(R.id.btnRight).performClick();
        draw(a, 4, c);
        // Size 4 is stored only once the repeated stroke matches.
        assertEquals(4, PatternSize.readGridSizeFromPref(a));
        // Stroke c on 4x4: dot 3 is column 3, row 0 and dot 7 is column 3, row 1, giving 3:0 and
        // 3:1.
        assertEquals("0:0,1:0,2:0,3:0,3:1", saved());

        // A fresh activity reads both stored values, so the 4x4 stroke unlocks it.
        MainActivity next = start();
        draw(next, 4, c);
        assertTrue(listShown(next));
    }

    @Test
    public void forgotPatternConfirmsGoogleAccountThenCreatesNewPattern() {
        PrefUtil.saveString(R.string.pref_category_main, R.string.pref_key_password, A_SAVED);
        PrefUtil.saveBoolean(R.string.pref_category_main, R.string.pref_key_first_run, false);
        // The forgot-password action, the same one the lock screen's reset button sends in
        // LockServiceTest.
        Intent forgot = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("ACTION_FORGOT_PASSWORD");
        // No Google account: the check stays.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, forgot).setup().get();
        idle();
        assertTop(a, R.string.msg_enter_pattern);

        org.robolectric.shadows.ShadowAccountManager accounts = shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()));
        // Registers an authenticator and one account of type com.google in the shadow
        // AccountManager, then builds a second activity with the same intent.
        accounts.addAuthenticator("com.google");
        accounts.addAccount(new Account("user@example.com", "com.google"));
        a = Robolectric.buildActivity(MainActivity.class, forgot).setup().get();
        idle();
        // With a Google account present, the activity skips the check and opens the create step.
        assertTop(a, R.string.msg_create_pattern);
        create(a, 3, B);
        assertEquals("0:0,0:1,0:2,1:2", saved());
        assertTrue(listShown(a));
    }
}
