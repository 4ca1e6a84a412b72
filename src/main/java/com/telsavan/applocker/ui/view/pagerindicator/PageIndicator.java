package com.telsavan.applocker.ui.view.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator
 * on the total views number and the current visible view.
 * <p/>
 * Or you can say that it is just extension to {@link ViewPager}.
 * PageIndicators are needed to show the users an indication of
 * how many pages there are in total and which page the user
 * is currently viewing.
 * <p/>
 * To change ViewPager in run-time create new PageIndicatorImplementation
 * and call {@link #() setViewPager}
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     * @param initialPosition
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Binds the indicator to a ViewPager without naming a starting page; the two-argument overload
     * takes an explicit initial position instead.
     */
    void setViewPager(ViewPager view);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     * <p/>
     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
     *
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
