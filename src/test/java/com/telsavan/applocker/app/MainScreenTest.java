/*
 * Drives MainActivity under Robolectric, starting it as the launcher does. Time moves only through
 * idle and frames on the paused main looper; settle and the polling loops also sleep real time for
 * work done off the main thread. Each test first sets up preferences or installed packages, then
 * starts the activity and unlocks it by drawing the stored pattern. It then acts through the
 * tutorial, the drawer, the apps list, settings and broadcasts, checking the fragments, started
 * intents, dialogs, toasts and lock state in the content provider.
 */
package com.telsavan.applocker.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.Config;
import com.telsavan.applocker.R;
import com.telsavan.applocker.app.fragment.AppListContainerFragment;
import com.telsavan.applocker.app.fragment.SettingContainerFragment;
import com.telsavan.applocker.app.util.PrefUtil;
import com.telsavan.applocker.db.UpdatePackagesUtil;
import com.telsavan.applocker.db.contracts.view.ContractsPackageView;
import com.telsavan.applocker.ui.PreviewLockActivity;
import com.telsavan.applocker.ui.TutorialFragment;
import com.telsavan.applocker.ui.view.sidebar.BurgerBubbleManager;
import com.telsavan.applocker.util.wallpaper.CustomLockScreenWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Robolectric gives each test a fresh application, so preferences and installed packages set
     * in one test do not reach another.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        // setup() takes the activity through create, start, resume and visible; the 1 second idle
        // then runs work the activity posted during launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle(1000);
        return activity;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due within
        // that time.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Runs ms of display frames: scrolls (pager, drawer) only advance while the window draws. */
    private static void frames(MainActivity a, long ms) {
        View decor = a.getWindow().getDecorView();
        // Draws into an offscreen bitmap the size of the decor view; the size comes from the
        // layout setup() already ran.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps of 16 ms act as frames; for example, 1000 ms gives 63 passes (t = 0, 16, …, 992).
        for (long t = 0; t < ms; t += 16) {
            idle(16);
            decor.draw(canvas);
        }
    }

    /** Idles until the apps list's loaders have delivered (they load off the main thread). */
    private static void settle() throws InterruptedException {
        // 20 passes of 25 ms give worker threads about half a second of real time, and each pass
        // delivers whatever they posted to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Draws through the dots (column, row pairs) of the 3x3 pattern view as a finger would. */
    private static void draw(MainActivity a, int... dots) {
        View v = a.findViewById(R.id.pattern);
        int pad = a.getResources().getDimensionPixelSize(R.dimen.fun_pattern_padding);
        int top = a.getResources().getDimensionPixelSize(R.dimen.fun_pattern_padding_top);
        // Splits the padded area into a 3×3 grid. For example, a width of 600 with pad 30 gives cw
        // = 180, and column 1's centre is at x = 30 + 180 × 1.5 = 300.
        float cw = (v.getWidth() - 2f * pad) / 3, ch = (v.getHeight() - top - (float) pad) / 3;
        for (int i = 0; i < dots.length; i += 2) {
            // The first dot starts the gesture with DOWN and the rest extend it with MOVE; the
            // UP's position is not used to pick a dot.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    pad + cw * (dots[i] + .5f), top + ch * (dots[i + 1] + .5f), 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(1000);
    }

    /** Starts with a pattern stored as PasswordManager stores it and draws it on the check screen. */
    private MainActivity startAndUnlock() {
        // The stored pattern lists the same column:row dots the draw call below passes, so drawing
        // it matches the password. The two flags mark the first run done and the tutorial seen.
        PrefUtil.saveString(R.string.pref_category_main, R.string.pref_key_password, "0:0,1:0,2:0,2:1");
        PrefUtil.saveBoolean(R.string.pref_category_main, R.string.pref_key_first_run, false);
        PrefUtil.saveBoolean(app, MainActivity.PREF_KEY_TUTORIAL_CATEGORY, MainActivity.PREF_KEY_NEED_TO_SHOW_TUTORIAL, false);
        MainActivity a = start();
        draw(a, 0, 0, 1, 0, 2, 0, 2, 1);
        return a;
    }

    private static List<String> drawerTitles(MainActivity a) {
        ViewGroup items = (ViewGroup) a.findViewById(R.id.navdrawer_items_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each row is checked for all three title ids. tapDrawer uses a title's index as the
            // child index, which holds only while each row yields exactly one title.
            for (int id : new int[]{R.id.item_drawer_title, R.id.item_drawer_family_title, R.id.drawer_header_title}) {
                View t = items.getChildAt(i).findViewById(id);
                if (t != null) titles.add(((TextView) t).getText().toString());
            }
        }
        return titles;
    }

    /** Opens the drawer, taps the row titled title and lets the drawer close. */
    private static void tapDrawer(MainActivity a, String title) {
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation; the idle lets the open state settle before the row
        // is tapped.
        drawer.openDrawer(GravityCompat.START, false);
        idle(500);
        ((ViewGroup) a.findViewById(R.id.navdrawer_items_list)).getChildAt(drawerTitles(a).indexOf(title)).performClick();
        // Draws frames so the drawer's close animation and any fragment change can advance.
        frames(a, 1000);
    }

    private static Fragment content(MainActivity a) {
        return a.getFragmentManager().findFragmentById(R.id.container);
    }

    private static boolean appsListShown(MainActivity a) {
        // The apps list counts as shown only when its fragment fills the container and the pattern
        // view has slid off to the left.
        return content(a) instanceof AppListContainerFragment
                && a.findViewById(R.id.pattern_view).getTranslationX() < 0;
    }

    private static ListView list(MainActivity a, int page) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // Pages are taken in the order of the pager's children; the apps test uses page 0 for all
        // apps and page 1 for locked ones.
        return (ListView) pager.getChildAt(page).findViewById(android.R.id.list);
    }

    private static String text(ListAdapter adapter, ListView list, int position) {
        View v = adapter.getView(position, null, list);
        // Header rows carry their text in R.id.text, while app rows carry it in R.id.app_title.
        TextView t = v.findViewById(R.id.text) != null ? (TextView) v.findViewById(R.id.text)
                : (TextView) v.findViewById(R.id.app_title);
        return t.getText().toString();
    }

    private static void tapPreference(PreferenceFragment prefs, Preference pref) {
        ListView lv = (ListView) prefs.getView().findViewById(android.R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Matches the row by identity with the Preference object, then clicks a freshly built
            // view for it.
            if (lv.getAdapter().getItem(i) == pref) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
            }
        }
        idle(500);
    }

    private boolean isLocked(String pkg) {
        try (Cursor c = app.getContentResolver().query(ContractsPackageView.CONTENT_URI, null,
                "package = ? and islocked = 1", new String[]{pkg}, null)) {
            // Locked means exactly one row in the package view matches the package with islocked =
            // 1.
            return c.getCount() == 1;
        }
    }

    @Test
    public void tutorialShowsOnFirstLaunchAndGoesAtPage4() {
        MainActivity a = start();
        View container = a.findViewById(R.id.tutorial_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(a.getFragmentManager().findFragmentById(R.id.tutorial_container) instanceof TutorialFragment);
        ViewPager pager = (ViewPager) container.findViewById(R.id.pager);
        // Three Next taps move from page 0 to page 3, where the Done button appears.
        for (int i = 0; i < 3; i++) {
            container.findViewById(R.id.btn_next).performClick();
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, container.findViewById(R.id.btn_done).getVisibility());
        // Three seconds of waiting do not hide the tutorial; only Done does.
        idle(3000);
        View root = a.getFragmentManager().findFragmentById(R.id.tutorial_container).getView();
        assertEquals(View.VISIBLE, root.getVisibility());

        container.findViewById(R.id.btn_done).performClick();
        // Done scrolls the pager to page 4, and frames let that scroll run before the tutorial
        // root goes GONE.
        frames(a, 3000);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void drawerItemsReachTheirTargets() {
        MainActivity a = startAndUnlock();
        assertTrue(appsListShown(a));
        assertEquals(View.GONE, a.findViewById(R.id.tutorial_container).getVisibility());
        assertEquals(java.util.Arrays.asList("App Locker", "Applications", "No Ads", "Settings",
                "Send feedback", "Our apps", "Droid Booster", "Battery Saver"), drawerTitles(a));

        tapDrawer(a, "Settings");
        assertTrue(content(a) instanceof SettingContainerFragment);
        tapDrawer(a, "Applications");
        assertTrue(appsListShown(a));

        tapDrawer(a, "No Ads");
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(BuyNowDialogActivity.class.getName(), buy.getComponent().getClassName());
        // No Ads starts the buy-now activity with FROM_SIDEBAR under the "tp" key that
        // BillingBuyNowTest sets too.
        assertEquals(BuyNowDialogActivity.Type.FROM_SIDEBAR, buy.getSerializableExtra("tp"));

        tapDrawer(a, "Send feedback");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feedback is sent as an ACTION_SEND intent wrapped in a chooser.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        tapDrawer(a, "Droid Booster");
        // The booster and battery items open market URIs made of the package name plus the free
        // referrer.
        assertEquals("market://details?id=" + Config.APP_BOOSTER_PACKAGE_NAME + "&referrer=" + Config.REFERRER_FREE,
                shadowOf(a).getNextStartedActivity().getDataString());
        tapDrawer(a, "Battery Saver");
        assertEquals("market://details?id=" + Config.PACKAGE_NAME_BATTERY_SAVER + "&referrer=" + Config.REFERRER_FREE,
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void boosterItemNamesInstalledRecommendedAppsAfterFiveDays() {
        // Installs two labelled packages that the booster row can name.
        for (String[] app : new String[][]{{"com.whatsapp", "WhatsApp"}, {"com.instagram.android", "Instagram"}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[1];
            shadowOf(this.app.getPackageManager()).installPackage(info);
        }
        // Sets the last shown time 6 days back (6 × 24 × 3600 × 1000 = 518,400,000 ms), past the
        // five days the test name gives.
        PrefUtil.saveLong(app, Config.PREFERENCE_NAME, BurgerBubbleManager.PREF_KEY_TIME_BURGER_LAST_SHOWN,
                System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);
        MainActivity a = startAndUnlock();
        idle(1000);
        View booster = ((ViewGroup) a.findViewById(R.id.navdrawer_items_list)).getChildAt(drawerTitles(a).indexOf("Droid Booster"));
        // The subtitle lists both installed labels, in install order.
        assertEquals("Boost WhatsApp, Instagram with Droid Booster",
                ((TextView) booster.findViewById(R.id.item_drawer_family_subtitle)).getText().toString());
    }

    @Test
    public void appsListShowsHeadersAndTapTogglesLock() throws Exception {
        for (String pkg : new String[]{"com.whatsapp", "org.example.notes", "org.example.maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // as AppLockService does on its start
        UpdatePackagesUtil.fullUpdateDB(app);
        MainActivity a = startAndUnlock();
        settle();

        ListView all = list(a, 0);
        ListAdapter adapter = all.getAdapter();
        // The five rows are two headers, one recommended package and the two other packages.
        assertEquals(5, adapter.getCount());
        assertEquals("Recommended to lock", text(adapter, all, 0));
        assertEquals("com.whatsapp", text(adapter, all, 1));
        assertEquals("All apps", text(adapter, all, 2));

        // Row 3 is the first app under "All apps". The package is read from the row's ViewHolder,
        // so the test does not depend on the order of the two apps.
        View row = adapter.getView(3, null, all);
        all.performItemClick(row, 3, adapter.getItemId(3));
        idle(1000);
        settle();
        String tapped = ((com.telsavan.applocker.app.adapter.AppListCursorAdapter.ViewHolder) row.getTag()).packageName;
        assertTrue(isLocked(tapped));
        // The lock toast is the row's text followed by " locked".
        assertEquals(text(adapter, all, 3) + " locked", ShadowToast.getTextOfLatestToast());
        // The tab strip's first child holds the tab views; tapping tab 1 turns the pager to the
        // locked list, which now has one row.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, list(a, 1).getAdapter().getCount());

        // Tapping the same row again unlocks it, so the locked list empties.
        row = adapter.getView(3, null, all);
        all.performItemClick(row, 3, adapter.getItemId(3));
        idle(1000);
        settle();
        assertFalse(isLocked(tapped));
        assertEquals(0, list(a, 1).getAdapter().getCount());
    }

    private static PreferenceFragment settings(MainActivity a) {
        tapDrawer(a, "Settings");
        SettingContainerFragment settings = (SettingContainerFragment) content(a);
        // The preference screen lives in SettingContainerFragment's child fragment manager, not in
        // the activity's.
        return (PreferenceFragment) settings.getChildFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Picks the entry at index in the wallpaper list's dialog. */
    private static void chooseWallpaper(PreferenceFragment prefs, int index) {
        tapPreference(prefs, prefs.findPreference("wallpaper_at_lockscreen"));
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Choosing the entry uses index as both position and id.
        choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, index);
        idle(500);
    }

    @Test
    public void settingsKeepProOnlyChoicesFromFreeUserAndBackReturnsToList() {
        MainActivity a = startAndUnlock();
        PreferenceFragment prefs = settings(a);

        SwitchPreference invisible = (SwitchPreference) prefs.findPreference("invisiblepattern");
        // For a free user the switch stays off and the about-pro dialog opens instead.
        tapPreference(prefs, invisible);
        assertFalse(invisible.isChecked());
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.about_pro_message), shadowOf(about).getMessage().toString());
        about.dismiss();

        // Entry 1, the gallery choice in the pro test, keeps the value at "0" for a free user,
        // shows the pro dialog and starts no activity.
        chooseWallpaper(prefs, 1);
        assertEquals("0", ((ListPreference) prefs.findPreference("wallpaper_at_lockscreen")).getValue());
        assertEquals(a.getString(R.string.about_pro_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Back from settings returns to the apps list.
        a.onBackPressed();
        idle(1000);
        assertTrue(appsListShown(a));
    }

    @Test
    public void proWallpaperFromGalleryIsSavedAfterPreviewApply() throws Exception {
        // Pro is set before launch, so the gallery choice opens the picker.
        AppLockApplication.get().setIsProVersion(true);
        MainActivity a = startAndUnlock();
        chooseWallpaper(settings(a), 1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File image = new File(a.getCacheDir(), "picked.png");
        // An empty file is enough as the picked image; its path is passed on to the preview
        // activity.
        new FileOutputStream(image).close();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle(500);
        Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PreviewLockActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(image.getPath(), preview.getStringExtra(PreviewLockActivity.PATH));

        shadowOf(a).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra(PreviewLockActivity.GALLERY_RESULT, PreviewLockActivity.RESULT_APPLY));
        File saved = new File(a.getApplicationInfo().dataDir, "wallpaper");
        // Waits up to 2 seconds for the saved wallpaper file; this loop only sleeps and never
        // idles the looper.
        for (int i = 0; i < 100 && !saved.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(new CustomLockScreenWallpaper().isWallpaperExist(a));
    }

    @Test
    public void pushRegistrationAndMessageAreShown() {
        MainActivity a = start();
        // Launch shows the "register" toast.
        assertEquals("register", ShadowToast.getTextOfLatestToast());
        // The action is the package name plus ".action.PUSH_MESSAGE_RECEIVE"; the toast repeats
        // the JSON payload word for word.
        a.sendBroadcast(new Intent(a.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
                .putExtra("pw_data_json_string", "{\"title\":\"hello\"}"));
        idle(100);
        assertEquals("push message is {\"title\":\"hello\"}", ShadowToast.getTextOfLatestToast());
    }
}
