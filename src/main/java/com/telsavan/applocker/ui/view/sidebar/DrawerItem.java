/*
 * Shared base for navigation drawer rows, holding the title, icon, id, click listener, bubble flag
 * and a lazily built view. showBubble and resetToDefState change the flag and then call the
 * subclass's updateViewData, so the row redraws at once.
 */
package com.telsavan.applocker.ui.view.sidebar;

import android.content.Context;
import android.view.View;

/**
 * Abstract item for Navigation drawer
 */
public abstract class DrawerItem {
    protected Context context;
    protected String title;
    protected int iconResId;
    protected boolean isNeedBubble;
    protected View.OnClickListener onClickListener;
    protected int itemId;
    /**
     * Stays null until a subclass's getView inflates it.
     */
    protected View view;
    protected DrawerItem(Context context, int itemId, int iconResId, String title, boolean isNeedBubble) {
        this.itemId = itemId;
        this.context = context;
        this.iconResId = iconResId;
        this.title = title;
        this.isNeedBubble = isNeedBubble;
    }

    /**
     * Returns this so the call can be chained onto the constructor, as DrawerUtils does.
     */
    public DrawerItem addOnItemClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public abstract View getView();

    public abstract int getItemId();

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNeedBubble() {
        return isNeedBubble;
    }

    public void setNeedBubble(boolean isNeedBubble){
        this.isNeedBubble = isNeedBubble;
    }

    public void showBubble(){
        setNeedBubble(true);
        updateViewData();
    }

    public void resetToDefState(){
        setNeedBubble(false);
        updateViewData();
    }

    public abstract void updateViewData();
}
