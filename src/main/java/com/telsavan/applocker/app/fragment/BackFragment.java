/*
 * Lets a fragment take the back key; AppListContainerFragment passes it to its lock handler.
 */
package com.telsavan.applocker.app.fragment;

public interface BackFragment {
    boolean onBackPressed();
}
