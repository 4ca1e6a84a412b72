/*
 * Shows a horizontally scrolling row of tabs bound to a ViewPager and keeps the two in step.
 * setViewPager clears the strip, registers a PageListener and builds one tab per adapter page, so
 * the tab layout and even distribution must be set before it. A tap maps the tab's child index to
 * a pager page. Pager scroll callbacks pass position and offset both to the inner TabStrip, which
 * stores them and redraws the indicator, and to scrollToTab, which scrolls the row. The TabStrip
 * is the only child, and tabs are added in page order, so a tab's child index equals its page
 * position.
 */
package com.telsavan.applocker.ui.view.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavan.applocker.R;

/**
 * Tab strip for a ViewPager: one tab per page, titled with the adapter's page title. A tap on a
 * tab selects its page, and the indicator under the tabs follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator color for the tab at position.
     */
    public interface TabColorizer {
        /**
         * Called by TabStrip.onDraw on every redraw with the stored selected position, so while
         * sliding toward the next tab the indicator keeps the color of the tab it started from.
         */
        int getIndicatorColor(int position);
    }

    /**
     * Padding on all four sides of default TextView tabs, turned into pixels by dpToPx: at density
     * 2.0 this is 32 px.
     */
    private static final int TAB_PADDING_DIPS = 16;
    /**
     * Height of the indicator band at the bottom of the strip: at density 2.0 a band 6 px high.
     */
    private static final int INDICATOR_HEIGHT_DIPS = 3;

    /**
     * Created in the constructor and added as the scroll view's only child; every tab view is a
     * child of it.
     */
    private final TabStrip tabStrip;
    /**
     * 0 means no custom layout was set, and plain TextView tabs are built instead.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch over the whole width when the tabs are distributed evenly.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // The strip reads the colorizer on each draw, so invalidating is enough to repaint with
        // it.
        tabStrip.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Each tab is inflated from layoutResId and its title set on the TextView textViewId. Must be
     * called before setViewPager.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * True gives every tab the same width; must be called before setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Builds the tabs from the pager's adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped first, so a later call rebuilds the row from the current adapter
        // instead of adding to it.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitle;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // The layout must contain a TextView with this id, as its text is set right below.
                tabTitle = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                tabTitle = new TextView(getContext());
                tabTitle.setGravity(Gravity.CENTER);
                int padding = dpToPx(TAB_PADDING_DIPS);
                tabTitle.setPadding(padding, padding, padding, padding);
                tabView = tabTitle;
            }
            tabTitle.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            // Only the tab of the pager's current page starts selected; later changes come from
            // onPageSelected.
            tabView.setSelected(i == viewPager.getCurrentItem());

            // Width 0 with weight 1 splits the strip's width equally, and fillViewport lets the
            // strip span the whole view; otherwise each tab takes its content's width and the row
            // may scroll.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabStrip.addView(tabView, lp);
        }
    }

    private int dpToPx(int dips) {
        // The cast truncates: 3 dp at density 1.5 gives 4 px, not 4.5.
        return (int) (dips * getResources().getDisplayMetrics().density);
    }

    /**
     * Scrolls so the tab's left edge, moved on by the offset's share of its width, lines up with
     * the view's left edge: tab left 200, width 120, offset 0.5 gives scrollTo(260, 0).
     */
    private void scrollToTab(int position, float positionOffset) {
        View selectedTab = tabStrip.getChildAt(position);
        // Null when the position has no tab, for instance before the tabs are built.
        if (selectedTab != null) {
            scrollTo(selectedTab.getLeft() + (int) (positionOffset * selectedTab.getWidth()), 0);
        }
    }

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 for a view that isn't in the strip; otherwise the index is the page, as tabs are
            // added in page order.
            int index = tabStrip.indexOfChild(v);
            if (index >= 0) {
                viewPager.setCurrentItem(index);
            }
        }
    };

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The pager may report a position the strip has no tab for, such as after the adapter
            // grew without setViewPager being called again.
            if (position < tabStrip.getChildCount()) {
                tabStrip.onViewPagerPageChanged(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selected state changes only here, once a page settles, not during the scroll.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            // Offset 0 puts the indicator wholly under the newly selected tab.
            tabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The row of tabs; draws the indicator under the selected tab, moved toward the next one by
     * the scroll offset.
     */
    private class TabStrip extends LinearLayout {

        /**
         * One paint reused for every draw; its color is set again each time.
         */
        private final Paint indicatorPaint = new Paint();
        private TabColorizer tabColorizer;
        /**
         * Page the indicator starts from, and the fraction of the way toward the next page, as
         * given by the pager.
         */
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, and the indicator is drawn there.
            setWillNotDraw(false);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Null when there are no tabs or the stored position is past the last one; nothing is
            // drawn then.
            View selectedTab = getChildAt(selectedPosition);
            if (selectedTab == null) {
                return;
            }
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            View nextTab = getChildAt(selectedPosition + 1);
            // Both edges move proportionally toward the next tab: left 0 and next left 100 at
            // offset 0.25 give left 25; right 100 and next right 220 give right 130.
            if (selectionOffset > 0f && nextTab != null) {
                left = (int) (left + selectionOffset * (nextTab.getLeft() - left));
                right = (int) (right + selectionOffset * (nextTab.getRight() - right));
            }
            indicatorPaint.setColor(tabColorizer != null
                    ? tabColorizer.getIndicatorColor(selectedPosition)
                    : getResources().getColor(R.color.accent));
            int height = getHeight();
            // The band is drawn over the bottom of the strip, across the tab content.
            canvas.drawRect(left, height - dpToPx(INDICATOR_HEIGHT_DIPS), right, height, indicatorPaint);
        }
    }
}
