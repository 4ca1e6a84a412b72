/*
 * A drawer entry for a companion app. It inflates its own row layout once and fills it with a
 * title, an icon, an HTML subtitle, an install or installed label and an optional bubble. It keeps
 * two subtitles, the one given at construction and a replaceable one, and useDefaultSubtitle
 * chooses which is shown. This lets resetToDefState return to the original text without storing it
 * again. The installed flag is fixed at construction.
 */
package com.telsavan.applocker.ui.view.sidebar;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavan.applocker.R;

public class DrawerFamilyItem extends DrawerItem {
    /**
     * Copy of the constructor subtitle that nothing here changes afterward; it is shown whenever
     * useDefaultSubtitle is true.
     */
    protected String defSubTitle;
    protected String subTitle;
    private boolean useDefaultSubtitle = true;
    private boolean isItemInstalled;

    public DrawerFamilyItem(Context context, int iconResId, String title, String subTitle, boolean isNeedBubble, boolean isItemInstalled, int itemId) {
        super(context, itemId, iconResId, title, isNeedBubble);
        this.isItemInstalled = isItemInstalled;
        this.subTitle = subTitle;
        this.defSubTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDefSubTitle() {
        return defSubTitle;
    }

    public boolean isUseDefaultSubtitle() {
        return useDefaultSubtitle;
    }

    public void setUseDefaultSubtitle(boolean useDefaultSubtitle) {
        this.useDefaultSubtitle = useDefaultSubtitle;
    }

    public boolean isItemInstalled() {
        return isItemInstalled;
    }

    @Override
    public View getView() {
        // The row is inflated once and cached. The click listener is attached only here, so it has
        // to be set before the first call.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_drawer_family_list, null);
            view.setTag(itemId);
            if (onClickListener != null) {
                view.setOnClickListener(onClickListener);
            }
            updateViewData();
        }
        return view;
    }

    @Override
    public void resetToDefState() {
        // This is set before calling super, because the base method calls updateViewData, which
        // must already see the default subtitle.
        useDefaultSubtitle = true;
        //If resetToDefState is called, drawerItem subtitle should be updated
        super.resetToDefState();
    }

    @Override
    public void updateViewData() {
        // There is no null check on view here, so getView must have inflated the row before this
        // is called.
        TextView title = (TextView) view.findViewById(R.id.item_drawer_family_title);
        TextView subTitle = (TextView) view.findViewById(R.id.item_drawer_family_subtitle);
        TextView install = (TextView) view.findViewById(R.id.item_drawer_family_install);
        ImageView icon = (ImageView) view.findViewById(R.id.item_drawer_family_icon);
        ImageView bubble = (ImageView) view.findViewById(R.id.item_drawer_family_title_bubble);

        title.setText(getTitle());
        // Html.fromHtml renders markup such as the <b> tags that BurgerBubbleManager puts into the
        // custom subtitle.
        subTitle.setText(Html.fromHtml(isUseDefaultSubtitle() ? getDefSubTitle() : getSubTitle()));
        // Both the label and its color follow the installed flag read at construction.
        install.setText(isItemInstalled() ? context.getString(R.string.installed) : context.getString(R.string.install));
        install.setTextColor(isItemInstalled() ? context.getResources().getColor(R.color.tc_drawer_family_installed) :
                context.getResources().getColor(R.color.tc_drawer_family_install));
        icon.setImageResource(getIconResId());
        bubble.setVisibility(isNeedBubble() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public DrawerFamilyItem addOnItemClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
