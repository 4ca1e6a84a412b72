package com.telsavan.applocker.ui.view.pagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of icons, one a page, taken from the pager's {@link IconPagerAdapter}; the icon of the
 * current page is selected. Page changes are forwarded to the listener set on it.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // The adapter must be set and implement IconPagerAdapter.
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        selectIcon(item);
    }

    private void selectIcon(int item) {
        selectedIndex = item;
        // The placeholder icons have no selected state of their own, so the others are dimmed.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
            getChildAt(i).setAlpha(i == item ? 1f : 0.4f);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the icons from the adapter.
     */
    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        IconPagerAdapter adapter = (IconPagerAdapter) viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(adapter.getIconResId(i));
            int spacing = (int) (4 * getResources().getDisplayMetrics().density);
            view.setPadding(spacing, 0, spacing, 0);
            addView(view);
        }
        setCurrentItem(Math.min(selectedIndex, count - 1));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectIcon(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
