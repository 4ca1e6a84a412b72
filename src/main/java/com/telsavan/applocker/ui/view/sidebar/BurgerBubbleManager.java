/*
 * Decides when to flag the navigation drawer with a bubble, and applies it. It swaps the burger
 * icon in the action bar to an active drawable and gives the booster family item a bubble and a
 * rich subtitle that lists the installed recommended apps. The time the bubble was last shown is
 * kept in shared preferences and read once in the constructor. updateDrawerItemsData compares that
 * time with the current time and, once five days have passed, marks the item and stores a new
 * time. resetItemsToDefState and hideBurgerBubble undo the item change and the icon change
 * separately, and isBubbleShown reports only the icon state.
 */
package com.telsavan.applocker.ui.view.sidebar;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.telsavan.applocker.Config;
import com.telsavan.applocker.app.util.ListedAppsProvider;
import com.telsavan.applocker.R;
import com.telsavan.applocker.app.util.PrefUtil;
import com.telsavan.applocker.ui.Utils;

import java.util.ArrayList;
import java.util.Set;

public class BurgerBubbleManager {
    public static final String PREF_KEY_TIME_BURGER_LAST_SHOWN = "PREF_KEY_TIME_BURGER_LAST_SHOWN";
    public static final String ACTION_SHOW_BUBBLE = "ACTION_SHOW_BUBBLE";
    public static final String TAG = BurgerBubbleManager.class.getSimpleName();
    /**
     * Minimum number of days, as counted by Utils.daysDiffBetween, between two showings of the
     * bubble.
     */
    private static final int DAYS_DIFF_BETWEEN_BUBBLE = 5;
    private ActionBarActivity actionBarActivity;
    private ActionBar supportActionBar;
    private ArrayList<DrawerItem> drawerItems;
    /**
     * Tracks only the action bar icon; it stays false when the activity has no support action bar.
     */
    private boolean isBubbleShown = false;
    /**
     * Timestamp in milliseconds loaded from preferences, or -1 when nothing has been saved yet.
     */
    private long lastTimeShown;

    public BurgerBubbleManager(ActionBarActivity actionBarActivity, ArrayList<DrawerItem> drawerItems) {
        this.actionBarActivity = actionBarActivity;
        this.drawerItems = drawerItems;
        supportActionBar = actionBarActivity.getSupportActionBar();
        lastTimeShown = PrefUtil.getLong(actionBarActivity, Config.PREFERENCE_NAME, PREF_KEY_TIME_BURGER_LAST_SHOWN, -1);
    }

    /***
     * Update data for navigation menu items.
     * Specially for "Applocker pro" - icon, text and etc.
     * If it needed
     */
    public void updateDrawerItemsData() {
        //At the first time we have no data on last show date
        if (lastTimeShown == -1) {
            // On the first run only a starting time is stored and nothing is shown, so the first
            // bubble can appear no sooner than five days later.
            PrefUtil.saveLong(actionBarActivity, Config.PREFERENCE_NAME, PREF_KEY_TIME_BURGER_LAST_SHOWN, System.currentTimeMillis());
            return;
        }

        //Burger bubble should be shown only if Droid Booster is not already installed
        //and only if last time of showing bubble is bigger than DAYS_DIFF_BETWEEN_BUBBLE
        if (Utils.daysDiffBetween(lastTimeShown, System.currentTimeMillis()) >= DAYS_DIFF_BETWEEN_BUBBLE) {
            // Every item is scanned, but only the one with the booster id is changed.
            for (DrawerItem drawerItem : drawerItems) {
                //Find the Droid Booster item
                if (drawerItem.getItemId() == DrawerUtils.DRAWER_ITEM_VIEW_ID_FAMILY_BOOSTER) {
                    // The cast relies on the booster id being used only for a DrawerFamilyItem, as
                    // in DrawerUtils.fillFamilyList.
                    DrawerFamilyItem boosterItem = (DrawerFamilyItem) drawerItem;
                    //Add bubble only if app is not installed
                    if (!boosterItem.isItemInstalled()) {
                        //Here start - check - for not installed apps
                        showBurgerBubble();
                        // A null or empty set falls through to the default subtitle text in the
                        // else branch.
                        Set<String> appLockerRecommendedApps = ListedAppsProvider.getInstalledApplokerRecommendedApps(
                                actionBarActivity);
                        StringBuilder subtitleApps = new StringBuilder();
                        if (appLockerRecommendedApps != null && appLockerRecommendedApps.size() > 0) {
                            // The prefix is empty before the first name and ", " before each later
                            // one, so the set {A, B} becomes "A, B" with no trailing separator.
                            String prefix = "";
                            for (String appLockerRecommendedApp : appLockerRecommendedApps) {
                                subtitleApps.append(prefix);
                                prefix = ", ";
                                subtitleApps.append(appLockerRecommendedApp);
                            }
                        } else {
                            subtitleApps.append(actionBarActivity.getString(R.string.item_drawer_family_applocker_active_subtitle_def));
                        }
                        String subtitle1 = actionBarActivity.getString(R.string.item_drawer_family_applocker_active_subtitle_1);
                        String subtitle2 = actionBarActivity.getString(R.string.item_drawer_family_applocker_active_subtitle_2);
                        boosterItem.setUseDefaultSubtitle(false);
                        // The app list is wrapped in <b> tags between the two resource strings,
                        // and DrawerFamilyItem renders it through Html.fromHtml, so the names
                        // appear bold. The earlier setUseDefaultSubtitle(false) is what makes the
                        // item show this text instead of its default.
                        boosterItem.setSubTitle(String.format(subtitle1 + "<b>%1$s</b>" + subtitle2, subtitleApps.toString()));
                        boosterItem.setNeedBubble(true);
                        // Redraws the item's existing row; DrawerFamilyItem.updateViewData needs
                        // getView to have inflated it first.
                        boosterItem.updateViewData();
                        //Save last burger time to pref recorded
                        PrefUtil.saveLong(actionBarActivity, Config.PREFERENCE_NAME, PREF_KEY_TIME_BURGER_LAST_SHOWN, System.currentTimeMillis());
                    }
                }
            }
        }
    }

    /***
     * Show burger bubble on actionbar icon
     */
    public void showBurgerBubble() {
        if (supportActionBar != null) {
            // Changes only the action bar drawable; the drawer items are marked separately.
            supportActionBar.setHomeAsUpIndicator(R.drawable.burger_btn_active);
            isBubbleShown = true;
        }
    }

    /**
     * Clears the bubble on every item that currently has one; for a family item this also restores
     * its default subtitle. The action bar icon is left unchanged.
     */
    public void resetItemsToDefState() {
        for (DrawerItem drawerItem : drawerItems) {
            if (drawerItem.isNeedBubble()) {
                drawerItem.resetToDefState();
            }
        }
    }

    /***
     * Hide bubble on burger actionbar icon
     */
    public void hideBurgerBubble() {
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(R.drawable.burger_btn_inactive);
            isBubbleShown = false;
        }
    }

    public boolean isBubbleShown(){
        return isBubbleShown;
    }

}
