package com.telsavan.applocker.ui.view.pagerindicator;

/**
 * This Adapter is used to provide Icons
 * for {@link IconPageIndicator}.
 * Classes implementing this protocol should be used
 * along with classes implementing {@link IconPageIndicator}.
 * 
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
    
    // From PagerAdapter
    int getCount();
}
