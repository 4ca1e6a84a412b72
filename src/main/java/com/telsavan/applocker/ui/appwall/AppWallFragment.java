/*
 * Shows a tabbed wall of ads. The fragment's arguments must carry a parcelable list of AppWall
 * under BUNDLE_KEY_APP_WALLS and may carry an AppWallUiConfigurator under
 * BUNDLE_KEY_UI_CONFIGURATOR. onCreateView builds an AppWallPagerAdapter from them, sets it on the
 * ViewPager and then links the SlidingTabLayout to that pager. The host must be an
 * AppWallApplicationActivity, because onAttach takes its eventSender, which onCreate then uses to
 * report the screen. A configurator, when present, chooses the image placeholder, the list item
 * layout and the tab styling; without one the adapter and tabs use their defaults.
 */
package com.telsavan.applocker.ui.appwall;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bodosoft.libs.imageloader.thread.ImageLoader;

import com.telsavan.applocker.R;
import com.telsavan.applocker.analytics.EventSender;
import com.telsavan.applocker.ui.AppWallApplicationActivity;
import com.telsavan.applocker.ui.Utils;
import com.telsavan.applocker.ui.view.slidingtab.SlidingTabLayout;

import java.util.ArrayList;

public class AppWallFragment extends Fragment {

    public static final String FRAGMENT_TAG = "AppWallFragment";
    public static final String BUNDLE_KEY_APP_WALLS = "BUNDLE_KEY_APP_WALLS";
    public static final String BUNDLE_KEY_UI_CONFIGURATOR = "BUNDLE_KEY_UI_CONFIGURATOR";

    /**
     * Set in onAttach, which runs before onCreate, so it is available when onCreate sends the
     * screen event.
     */
    EventSender eventSender;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the fragment is attached to any other kind of
        // activity.
        eventSender = ((AppWallApplicationActivity)activity).eventSender;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventSender.sendScreenAppwall();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fr_app_wall, null);

        Bundle args = getArguments();
        // Without the list there is nothing to page through, so missing arguments fail
        // immediately.
        if(args == null || !args.containsKey(BUNDLE_KEY_APP_WALLS)){
            throw new RuntimeException("need list of AppWalls in arguments under key BUNDLE_KEY_APP_WALLS");
        }

        ArrayList<AppWall> appWalls = args.getParcelableArrayList(BUNDLE_KEY_APP_WALLS);
        AppWallUiConfigurator uiConfigurator =  null;
        // Optional; a null configurator selects the default image loader, adapter and tab look.
        if(args.containsKey(BUNDLE_KEY_UI_CONFIGURATOR)) {
            uiConfigurator = args.getParcelable(BUNDLE_KEY_UI_CONFIGURATOR);
        }

        AppWallPagerAdapter pagerAdapter = initAppWallPagerAdapter(uiConfigurator, appWalls);

        ViewPager viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) root.findViewById(R.id.sliding_tabs);

        // Tab styling and the custom tab view are applied before setViewPager, so they are in
        // place when the pager is linked.
        if(uiConfigurator != null){
            configSlidingTabLayout(uiConfigurator, slidingTabLayout);
        }

        slidingTabLayout.setViewPager(viewPager);

        return root;
    }

    private void configSlidingTabLayout(final AppWallUiConfigurator uiConfigurator, SlidingTabLayout slidingTabLayout) {

        // -1 is the builder's value for unset; both ids must be set, otherwise the layout's
        // default tab view is kept.
        if(uiConfigurator.slidingTabItemLayoutId != -1 &&  uiConfigurator.slidingTabItemTextViewId != -1) {
            slidingTabLayout.setCustomTabView(uiConfigurator.slidingTabItemLayoutId,uiConfigurator.slidingTabItemTextViewId);
        }

        // Every tab gets the same indicator color, whatever its position.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return uiConfigurator.slidingTabColor;
            }
        });
        slidingTabLayout.setDistributeEvenly(true);
    }

    private AppWallPagerAdapter initAppWallPagerAdapter(AppWallUiConfigurator uiConfigurator, ArrayList<AppWall> appWalls) {

        AppWallPagerAdapter adapter;

        if(uiConfigurator != null) {

            // The same placeholder resource is passed for both image arguments of initImageLoader.
            ImageLoader imageLoader = Utils.initImageLoader(getActivity(), uiConfigurator.iconPreLoadImageRes, uiConfigurator.iconPreLoadImageRes);

            // The builder's default is item_app_wall_list_def, so -1 only arrives when it was set
            // explicitly, and then the adapter constructor without a layout id is used.
            if(uiConfigurator.listItemLayoutId != -1) {
                adapter = new AppWallPagerAdapter(appWalls, imageLoader, uiConfigurator.listItemLayoutId);
            }  else {
                adapter = new AppWallPagerAdapter(appWalls, imageLoader);
            }

        } else {
            adapter = new AppWallPagerAdapter(appWalls, Utils.initImageLoader(getActivity()));
        }

        return adapter;
    }
}
