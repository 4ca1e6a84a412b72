/*
 * Builds the two lists of drawer rows: the main navigation entries and the companion app entries.
 * Each row gets a fixed numeric id, which becomes its view tag and which BurgerBubbleManager uses
 * to find the booster row. Every row is created with its bubble off and shares the click listener
 * passed in.
 */
package com.telsavan.applocker.ui.view.sidebar;

import android.content.Context;
import android.view.View;

import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.Config;
import com.telsavan.applocker.R;
import com.telsavan.applocker.ui.Utils;

import java.util.ArrayList;

public class DrawerUtils {
    /**
     * Row ids, returned by getItemId and stored as view tags by each item's getView.
     */
    public static final int DRAWER_ITEM_VIEW_ID_LIST_APPS = 1;
    public static final int DRAWER_ITEM_VIEW_ID_NO_ADS = 4;
    public static final int DRAWER_ITEM_VIEW_ID_SETTINGS = 5;
    public static final int DRAWER_ITEM_VIEW_ID_SEND_FEEDBACK = 6;
    public static final int DRAWER_ITEM_VIEW_ID_FAMILY_BOOSTER = 7;
    public static final int DRAWER_ITEM_VIEW_ID_FAMILY_BATTERY = 9;

    /**
     * Returns the menu rows in display order: applications, then "no ads" (free version only),
     * then settings and feedback. A free build therefore gets four rows and a pro build three, and
     * none of them shows an apps count.
     */
    public static ArrayList<DrawerItem> fillNavigationList(Context context, View.OnClickListener drawerItemClickListener) {
        ArrayList<DrawerItem> res = new ArrayList<>();
        res.add(new DrawerNavigationItem(context, R.drawable.ic_drawer_performace,
                context.getString(R.string.item_drawer_title_applications), false, false, DrawerNavigationItem.ITEM_APPS_COUNT_DEF_VALUE,
                DRAWER_ITEM_VIEW_ID_LIST_APPS).addOnItemClickListener(drawerItemClickListener));
        //Need to show 'no ads' item only if it is free version
        if (!AppLockApplication.get().isProVersion()) {
            // This is the only row created with the pro badge set.
            res.add(new DrawerNavigationItem(context, R.drawable.ic_drawer_no_ads,
                    context.getString(R.string.item_drawer_title_no_ads), true, false, DrawerNavigationItem.ITEM_APPS_COUNT_DEF_VALUE,
                    DRAWER_ITEM_VIEW_ID_NO_ADS).addOnItemClickListener(drawerItemClickListener));
        }
        res.add(new DrawerNavigationItem(context, R.drawable.ic_drawer_settings,
                context.getString(R.string.item_drawer_title_settings), false, false, DrawerNavigationItem.ITEM_APPS_COUNT_DEF_VALUE,
                DRAWER_ITEM_VIEW_ID_SETTINGS).addOnItemClickListener(drawerItemClickListener));
        res.add(new DrawerNavigationItem(context, R.drawable.ic_drawer_feedback,
                context.getString(R.string.item_drawer_title_feedback), false, false, DrawerNavigationItem.ITEM_APPS_COUNT_DEF_VALUE,
                DRAWER_ITEM_VIEW_ID_SEND_FEEDBACK).addOnItemClickListener(drawerItemClickListener));
        return res;
    }

    /**
     * Returns the two companion rows, booster first and then battery saver. Whether each app is
     * installed is checked with the package manager once, here, so the install label does not
     * change if the app is installed later unless the list is rebuilt.
     */
    public static ArrayList<DrawerItem> fillFamilyList(Context context, View.OnClickListener onClickListener) {
        ArrayList<DrawerItem> res = new ArrayList<>();
        res.add(new DrawerFamilyItem(context, R.drawable.ic_launcher_booster,
                context.getString(R.string.item_drawer_family_booster_title), context.getString(R.string.item_drawer_family_booster_subtitle), false,
                Utils.isPackageInstalled(Config.APP_BOOSTER_PACKAGE_NAME, context.getPackageManager()), DRAWER_ITEM_VIEW_ID_FAMILY_BOOSTER).addOnItemClickListener(onClickListener));
        res.add(new DrawerFamilyItem(context, R.drawable.ic_launcher_batterysaver,
                context.getString(R.string.item_drawer_family_batterysaver_title), context.getString(R.string.item_drawer_family_batterysaver_subtitle), false,
                Utils.isPackageInstalled(Config.PACKAGE_NAME_BATTERY_SAVER, context.getPackageManager()), DRAWER_ITEM_VIEW_ID_FAMILY_BATTERY).addOnItemClickListener(onClickListener));
        return res;
    }
}
