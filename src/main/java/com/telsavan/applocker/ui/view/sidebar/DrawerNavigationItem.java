/*
 * A main-menu row in the drawer that shows a title, an icon, and optionally a bubble, a pro badge
 * and an apps count. The row is inflated on the first getView and then filled by updateViewData,
 * which can be called again later to refresh the same view.
 */
package com.telsavan.applocker.ui.view.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavan.applocker.R;

public class DrawerNavigationItem extends DrawerItem {
    /**
     * Sentinel meaning no count; updateViewData hides the count text for it.
     */
    public static final int ITEM_APPS_COUNT_DEF_VALUE = -1;
    private boolean isNeedProLogo;
    private int itemAppsCount = ITEM_APPS_COUNT_DEF_VALUE;

    public DrawerNavigationItem(Context context, int iconResId, String title, boolean isNeedProLogo, boolean isNeedBubble,
                                int itemAppsCount, int itemId) {
        super(context, itemId, iconResId, title, isNeedBubble);
        this.isNeedProLogo = isNeedProLogo;
        this.itemAppsCount = itemAppsCount;
    }

    public boolean isNeedProLogo() {
        return isNeedProLogo;
    }

    public int getItemAppsCount() {
        return itemAppsCount;
    }

    @Override
    public void updateViewData() {
        // Before getView has inflated the row this does nothing, so showBubble or resetToDefState
        // may be called early. The values are applied when getView later calls this method.
        if (view != null) {
            TextView title = (TextView) view.findViewById(R.id.item_drawer_title);
            ImageView icon = (ImageView) view.findViewById(R.id.item_drawer_icon);
            ImageView bubble = (ImageView) view.findViewById(R.id.item_drawer_title_bubble);
            ImageView proLogo = (ImageView) view.findViewById(R.id.item_drawer_pro_icon);
            TextView appsCount = (TextView) view.findViewById(R.id.item_drawer_apps_count);

            title.setText(getTitle());
            icon.setImageResource(getIconResId());
            bubble.setVisibility(isNeedBubble() ? View.VISIBLE : View.GONE);
            proLogo.setVisibility(isNeedProLogo() ? View.VISIBLE : View.GONE);

            // For example, a count of 3 shows "3" and the default -1 hides the field; a count of 0
            // is still shown.
            if(getItemAppsCount() != ITEM_APPS_COUNT_DEF_VALUE){
                appsCount.setVisibility(View.VISIBLE);
                appsCount.setText(String.valueOf(getItemAppsCount()));
            }else{
                appsCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView() {
        if (view == null) {
            // The row is inflated with a null parent, and the id is stored as the view tag so that
            // a shared click listener can tell the rows apart.
            view = LayoutInflater.from(context).inflate(R.layout.item_drawer_navigation_list, null);
            view.setTag(itemId);
            if (onClickListener != null) {
                view.setOnClickListener(onClickListener);
            }
            updateViewData();
        }
        return view;
    }

    @Override
    public int getItemId() {
        return itemId;
    }
}
