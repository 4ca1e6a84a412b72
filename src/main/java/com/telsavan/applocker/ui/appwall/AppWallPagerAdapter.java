/*
 * Supplies the app wall's pages to a ViewPager, one for each AppWall in the list it was given.
 * Each page is a new ListView backed by an AppWallAdsListAdapter, built with the shared image
 * loader and the chosen row layout. The ListView itself is the page key. That is why
 * isViewFromObject compares by identity and destroyItem removes that same object from the
 * container.
 */
package com.telsavan.applocker.ui.appwall;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import bodosoft.libs.imageloader.thread.ImageLoader;

import com.telsavan.applocker.R;
import com.telsavan.applocker.ads.Ad;
import com.telsavan.applocker.analytics.EventSender;

import java.util.ArrayList;

/**
 * One list page per AppWall, titled with the AppWall's title. A tap on an ad opens its click URL
 * and is sent as a ClickAdvAppwall event.
 */
public class AppWallPagerAdapter extends PagerAdapter {

    private final ArrayList<AppWall> appWalls;
    private final ImageLoader imageLoader;
    private final int listItemLayoutId;

    /**
     * Rows use item_app_wall_list_def when no layout is given.
     */
    public AppWallPagerAdapter(ArrayList<AppWall> appWalls, ImageLoader imageLoader) {
        this(appWalls, imageLoader, R.layout.item_app_wall_list_def);
    }

    public AppWallPagerAdapter(ArrayList<AppWall> appWalls, ImageLoader imageLoader, int listItemLayoutId) {
        this.appWalls = appWalls;
        this.imageLoader = imageLoader;
        this.listItemLayoutId = listItemLayoutId;
    }

    @Override
    public int getCount() {
        return appWalls.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return appWalls.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListView listView = new ListView(container.getContext());
        // A new adapter is built for each page, so a page that is destroyed and re-created gets a
        // fresh adapter over the same ads list.
        final AppWallAdsListAdapter adapter = new AppWallAdsListAdapter(container.getContext(), listItemLayoutId,
                appWalls.get(position).getAds(), imageLoader);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the row within this page's list; it shadows the page position
                // of instantiateItem.
                Ad ad = adapter.getItem(position);
                EventSender.getInstance().sendClickAdvAppwallEvent(ad.getName());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl()));
                // NEW_TASK lets startActivity work even when the view's context is not an
                // Activity.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(browserIntent);
            }
        });
        container.addView(listView);
        return listView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView of instantiateItem; the ListView and its adapter are then dropped.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
