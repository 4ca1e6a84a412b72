/*
 * Hosts the unlock pattern screen and the tabbed app list in one layout and switches between them.
 * onCreateView hands the pattern view to a LockViewContainerHandler and both views to an
 * AppLockerViewManager, then builds ALL and LOCKED tabs in a ViewPager. On resume, an optional
 * action from the arguments either jumps straight to the list or is passed to the handler. When
 * the handler reports the way to the list, showAppList animates it in, unlocks the drawer and sets
 * the toolbar title. Settings and forgot-pattern requests go on to the activity's mediator.
 */
package com.telsavan.applocker.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsavan.applocker.R;
import com.telsavan.applocker.analytics.EventSender;
import com.telsavan.applocker.app.MainActivity;
import com.telsavan.applocker.app.adapter.AppsListItem;
import com.telsavan.applocker.app.adapter.AppsListsPageAdapter;
import com.telsavan.applocker.ui.view.slidingtab.SlidingTabLayout;
import com.telsavan.applocker.util.wallpaper.CustomLockScreenInterface;

import java.util.ArrayList;

public class AppListContainerFragment extends Fragment implements BackFragment {

    /**
     * Argument key for a one-shot action string, read in onAttach and consumed in onResume.
     */
    public final static String ACTION = "ACTION";

    private static final String TAG = "AppListContainerFragment";

    private AppLockerViewManager manager;

    private LockViewContainerHandler lockViewHandler;
    private LockViewContainerHandler.LockFragmentListener mListener;
    private DrawerLayout mDrawerLayout;
    private CustomLockScreenInterface wallpaper;
    private AppsListsPageAdapter adapter;
    private String action;
    private Bundle arguments;
    private EventSender eventSender;

    /**
     * Handler callbacks: going to the app list is handled here, and the other two are forwarded to
     * the listener taken from the activity in onAttach.
     */
    private LockViewContainerHandler.LockFragmentListener lockFragmentActionListener = new LockViewContainerHandler.LockFragmentListener() {
        @Override
        public void onGoToAppsList() {
            showAppList();
        }

        @Override
        public void onGoToSetting() {
            mListener.onGoToSetting();
        }

        @Override
        public void onGoToForgotPattern() {
            mListener.onGoToForgotPattern();
        }
    };

    public static AppListContainerFragment newInstance(Bundle bundle) {
        AppListContainerFragment fragment = new AppListContainerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows the support action bar with the apps-list title; does nothing if the fragment has no
     * activity or the bar is absent.
     */
    private void updateToolbar() {
        ActionBarActivity mainActivity = (ActionBarActivity) getActivity();
        if (mainActivity != null) {
            ActionBar actionBar = mainActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
                actionBar.setTitle(getString(R.string.label_apps_list));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException.
        mDrawerLayout = ((MainActivity) activity).getDrawerLayout();
        eventSender = EventSender.getInstance();
        arguments = getArguments();
        if (arguments != null) {
            action = arguments.getString(ACTION);
        }
        mListener = ((MainActivity) activity).getMediator();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created here so it exists before onCreateView calls init on it.
        lockViewHandler = new LockViewContainerHandler(lockFragmentActionListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_container, container, false);

        View appLockerPatternView = rootView.findViewById(R.id.pattern_view);
        View appLockerAppView = rootView.findViewById(R.id.apps_view);

        lockViewHandler.init(appLockerPatternView, (MainActivity) getActivity());

        manager = new AppLockerViewManager(appLockerPatternView, appLockerAppView);

        // Tab order follows list order: ALL is page 0 and LOCKED is page 1.
        ArrayList<AppsListItem> appsListItems = new ArrayList<>();
        appsListItems.add(new AppsListItem(AppsListItem.Type.ALL));
        appsListItems.add(new AppsListItem(AppsListItem.Type.LOCKED));

        adapter = new AppsListsPageAdapter(getActivity(), appsListItems);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        // Every tab gets the same indicator color, whatever its position.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tab_color);
            }
        });

        slidingTabLayout.setCustomTabView(R.layout.item_sliding_tab_apps_lists, R.id.tab_title);

        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (eventSender != null) {
            eventSender.sendScreenAppList();
        }
        // Each new view starts on the pattern, with both views at zero translation.
        manager.setState(AppLockerViewManager.State.SHOW_PATTERN);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).selectAppsItemDrawer();
        }
        // The "show_apps_list" action skips the pattern and places the list without animation; any
        // other action, null included, goes to the lock handler along with the arguments.
        if ("show_apps_list".equals(action)) {
            // Clearing the action makes it apply once, so a later resume does not repeat it.
            action = null;
            manager.setState(AppLockerViewManager.State.SHOW_APP_LIST);
            updateToolbar();
        } else {
            lockViewHandler.onOwnerFragmentResume(action, arguments);
            action = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Whether the back press is consumed is left to the lock handler.
        return lockViewHandler.doOnBackPressed();
    }

    private void showAppList() {
        // The drawer is unlocked so the user can open it once the list is showing.
        manager.setState(AppLockerViewManager.State.SHOW_APP_LIST_ANIMATION);
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        updateToolbar();
    }

}
