/*
 * Supplies the tab pages of a ViewPager, one AppsListView per AppsListItem, each titled by the
 * item's list name.
 */
package com.telsavan.applocker.app.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telsavan.applocker.app.fragment.AppsListView;

import java.util.List;

public class AppsListsPageAdapter extends PagerAdapter {

    private Activity activity;
    private List<AppsListItem> lists;

    public AppsListsPageAdapter(Activity activity, List<AppsListItem> lists) {
        this.activity = activity;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the view itself, since instantiateItem returns the view it adds.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page position becomes the view's id, which offsets its loader id, so each page gets
        // its own loader.
        AppsListView appsListView = new AppsListView(activity, position, lists.get(position).getFilter(), lists.get(position).isSelections());
        container.addView(appsListView);
        return appsListView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((AppsListView)object).dispose();
        // The page's loader is destroyed first, then its view leaves the pager.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return lists.get(position).getListName();
    }

}
