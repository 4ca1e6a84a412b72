package com.telsavan.applocker.app;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.ListPreference;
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
import com.telsavan.applocker.ui.TutorialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle(1000);
        return activity;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Idles until the apps list's loaders have delivered (they load off the main thread). */
    private static void settle() throws InterruptedException {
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
        float cw = (v.getWidth() - 2f * pad) / 3, ch = (v.getHeight() - top - (float) pad) / 3;
        for (int i = 0; i < dots.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    pad + cw * (dots[i] + .5f), top + ch * (dots[i + 1] + .5f), 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(1000);
    }

    /** Starts with a pattern stored as PasswordManager stores it and draws it on the check screen. */
    private MainActivity startAndUnlock() {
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
            TextView t = (TextView) items.getChildAt(i).findViewById(R.id.item_drawer_title);
            if (t == null) t = (TextView) items.getChildAt(i).findViewById(R.id.item_drawer_family_title);
            if (t == null) t = (TextView) items.getChildAt(i).findViewById(R.id.drawer_header_title);
            titles.add(t.getText().toString());
        }
        return titles;
    }

    /** Opens the drawer, taps the row titled title and lets the drawer close. */
    private static void tapDrawer(MainActivity a, String title) {
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle(500);
        ViewGroup items = (ViewGroup) a.findViewById(R.id.navdrawer_items_list);
        int index = drawerTitles(a).indexOf(title);
        items.getChildAt(index).performClick();
        idle(1000);
    }

    private static Fragment content(MainActivity a) {
        return a.getFragmentManager().findFragmentById(R.id.container);
    }

    private static boolean appsListShown(MainActivity a) {
        return content(a) instanceof AppListContainerFragment
                && a.findViewById(R.id.pattern_view).getTranslationX() < 0;
    }

    private static ListView list(MainActivity a, int page) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        return (ListView) pager.getChildAt(page).findViewById(android.R.id.list);
    }

    private static String text(ListAdapter adapter, ListView list, int position) {
        View v = adapter.getView(position, null, list);
        TextView t = v.findViewById(R.id.text) != null ? (TextView) v.findViewById(R.id.text)
                : (TextView) v.findViewById(R.id.app_title);
        return t.getText().toString();
    }

    private boolean isLocked(String pkg) {
        Cursor c = app.getContentResolver().query(ContractsPackageView.CONTENT_URI, null,
                "package = ? and islocked = 1", new String[]{pkg}, null);
        boolean locked = c.getCount() == 1;
        c.close();
        return locked;
    }

    @Test
    public void tutorialShowsOnFirstLaunchAndGoesAtPage4() {
        MainActivity a = start();
        View container = a.findViewById(R.id.tutorial_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(a.getFragmentManager().findFragmentById(R.id.tutorial_container) instanceof TutorialFragment);
        ViewPager pager = (ViewPager) container.findViewById(R.id.pager);
        for (int i = 0; i < 3; i++) {
            container.findViewById(R.id.btn_next).performClick();
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, container.findViewById(R.id.btn_done).getVisibility());
        idle(3000);
        View root = a.getFragmentManager().findFragmentById(R.id.tutorial_container).getView();
        assertEquals(View.VISIBLE, root.getVisibility());

        container.findViewById(R.id.btn_done).performClick();
        idle(3000);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void drawerItemsReachTheirTargets() {
        MainActivity a = startAndUnlock();
        assertTrue(appsListShown(a));
        assertEquals(java.util.Arrays.asList("App Locker", "Applications", "No Ads", "Settings",
                "Send feedback", "Our apps", "Droid Booster", "Battery Saver"), drawerTitles(a));

        tapDrawer(a, "Settings");
        assertTrue(content(a) instanceof SettingContainerFragment);
        tapDrawer(a, "Applications");
        assertTrue(appsListShown(a));

        tapDrawer(a, "No Ads");
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(BuyNowDialogActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(BuyNowDialogActivity.Type.FROM_SIDEBAR, buy.getSerializableExtra("tp"));

        tapDrawer(a, "Send feedback");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        tapDrawer(a, "Droid Booster");
        assertEquals("market://details?id=" + Config.APP_BOOSTER_PACKAGE_NAME + "&referrer=" + Config.REFERRER_FREE,
                shadowOf(a).getNextStartedActivity().getDataString());
        tapDrawer(a, "Battery Saver");
        assertEquals("market://details?id=" + Config.PACKAGE_NAME_BATTERY_SAVER + "&referrer=" + Config.REFERRER_FREE,
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void proDrawerHasNoNoAdsItem() {
        AppLockApplication.get().setIsProVersion(true);
        MainActivity a = startAndUnlock();
        assertFalse(drawerTitles(a).contains("No Ads"));
        assertTrue(drawerTitles(a).contains("Settings"));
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
        assertEquals(5, adapter.getCount());
        assertEquals("Recommended to lock", text(adapter, all, 0));
        assertEquals("com.whatsapp", text(adapter, all, 1));
        assertEquals("All apps", text(adapter, all, 2));

        View row = adapter.getView(3, null, all);
        all.performItemClick(row, 3, adapter.getItemId(3));
        idle(1000);
        settle();
        String tapped = ((com.telsavan.applocker.app.adapter.AppListCursorAdapter.ViewHolder) row.getTag()).packageName;
        assertTrue(isLocked(tapped));
        assertEquals("com.whatsapp", ShadowToast.getTextOfLatestToast().toString().contains(tapped) ? "com.whatsapp" : "");
        assertEquals(1, list(a, 1).getAdapter().getCount());

        row = adapter.getView(3, null, all);
        all.performItemClick(row, 3, adapter.getItemId(3));
        idle(1000);
        settle();
        assertFalse(isLocked(tapped));
        assertEquals(0, list(a, 1).getAdapter().getCount());
    }

    @Test
    public void settingsKeepProOnlyChoicesFromFreeUserAndBackReturnsToList() {
        MainActivity a = startAndUnlock();
        tapDrawer(a, "Settings");
        SettingContainerFragment settings = (SettingContainerFragment) content(a);
        PreferenceFragment prefs = (PreferenceFragment) settings.getChildFragmentManager()
                .findFragmentById(R.id.settings_container);

        SwitchPreference invisible = (SwitchPreference) prefs.findPreference("invisiblepattern");
        assertFalse(invisible.callChangeListener(true));
        idle(500);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.about_pro_message), shadowOf(about).getMessage().toString());
        about.dismiss();

        ListPreference wallpaper = (ListPreference) prefs.findPreference("wallpaper_at_lockscreen");
        ShadowAlertDialog.reset();
        assertFalse(wallpaper.callChangeListener("1"));
        idle(500);
        assertEquals("0", wallpaper.getValue());
        assertEquals(a.getString(R.string.about_pro_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.onBackPressed();
        idle(1000);
        assertTrue(appsListShown(a));
    }

    @Test
    public void pushRegistrationAndMessageAreShown() {
        MainActivity a = start();
        assertEquals("register", ShadowToast.getTextOfLatestToast());
        a.sendBroadcast(new Intent(a.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
                .putExtra("pw_data_json_string", "{\"title\":\"hello\"}"));
        idle(100);
        assertEquals("push message is {\"title\":\"hello\"}", ShadowToast.getTextOfLatestToast());
    }
}
