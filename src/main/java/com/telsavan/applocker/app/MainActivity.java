/*
 * Hosts the app's main screen: a toolbar with a burger button, a side drawer of navigation and
 * family items, and a fragment area driven by a FragmentMediator. onCreate logs the launch, shows
 * the tutorial while its preference flag is unset or true, starts AppLockService, sets up push
 * messaging and routes a forgot-password action. onResume rebuilds the toolbar and drawer and
 * registers the push receivers, and onPause unregisters them. A drawer click only records the
 * chosen item id as a tag on the DrawerLayout and closes the drawer. The screen switch happens
 * later in onDrawerClosed through navigateToScreen, which skips an id already shown, and push
 * events from the launch intent, a new intent or a broadcast appear as long toasts.
 */
package com.telsavan.applocker.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.telsavan.applocker.Config;
import com.telsavan.applocker.R;
import com.telsavan.applocker.analytics.EventSender;
import com.telsavan.applocker.app.fragment.BackFragment;
import com.telsavan.applocker.app.util.PrefUtil;
import com.telsavan.applocker.common.DBNaparka;
import com.telsavan.applocker.service.AppLockService;
import com.telsavan.applocker.ui.TutorialFragment;
import com.telsavan.applocker.ui.Utils;
import com.telsavan.applocker.ui.view.sidebar.BurgerBubbleManager;
import com.telsavan.applocker.ui.view.sidebar.DrawerItem;
import com.telsavan.applocker.ui.view.sidebar.DrawerUtils;
import com.telsavan.applocker.ui.view.sidebar.ScrimInsetsScrollView;
import com.telsavan.applocker.util.NotificationUIHack;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity {

    /**
     * Created in onCreate and handed to fragments through getMediator; it performs the screen
     * switches that navigateTo and onCreate request.
     */
    private FragmentMediator mediator;

    private EventSender eventSender;

    /**
     * Receives the push library's registration broadcasts and passes each intent to checkMessage,
     * which toasts the first event extra it finds.
     */
    private BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {
            checkMessage(intent);
        }
    };
    private Toolbar toolbar;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * Navigation items followed by family items, cleared and refilled by fillDrawerContent each
     * time the drawer is built; selectDrawerItem and BurgerBubbleManager both work on this same
     * list.
     */
    private ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>();

    /**
     * Registered with the C2D_MESSAGE permission in registerReceivers, so only senders holding
     * that permission reach it.
     */
    private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
        @Override
        protected void onMessageReceive(Intent intent) {
            // this extra holds the JSON payload of the push notification
            showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
        }
    };

    private BurgerBubbleManager burgerBubbleManager;

    /**
     * Id of the screen last navigated to, or -1 for none; a drawer click resets it to -1 so that
     * navigateToScreen runs even for the item already shown.
     */
    private int lastSelectedItem = -1;
    /**
     * Holds the value lastSelectedItem had just before the most recent drawer click.
     */
    private int previousSelectedItem = -1;

    public int getPreviousSelectedItem() {
        return previousSelectedItem;
    }

    /**
     * Called from onDrawerClosed with the id left by the click listener. Because that tag stays on
     * the DrawerLayout, every later close passes the same id again, and this comparison turns
     * those repeats into no-ops. Example: after a click on settings lastSelectedItem is -1, so the
     * first close navigates and stores the settings id; a second close finds the ids equal and
     * does nothing.
     */
    public void navigateToScreen(int drawerViewId) {
        if (lastSelectedItem != drawerViewId) {
            navigateTo(drawerViewId);
            lastSelectedItem = drawerViewId;
        }
    }

    public EventSender getEventSender() {
        return eventSender;
    }

    /**
     * The null check covers calls made before initDrawer has run in onResume.
     */
    protected void closeNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Rebuilds the whole drawer; removing the old views first keeps the repeated calls from
     * onResume from stacking duplicate entries. The navigation header hides its divider while the
     * family header keeps it. The first item of the combined list is highlighted regardless of
     * lastSelectedItem, and get(0) needs DrawerUtils to return at least one item.
     */
    private void fillDrawerContent(ScrimInsetsScrollView navDrawer) {
        LinearLayout navDrawerRootContainer = (LinearLayout) navDrawer.findViewById(R.id.navdrawer_items_list);
        navDrawerRootContainer.removeAllViews();

        View headerNav = LayoutInflater.from(this).inflate(R.layout.item_drawer_header, null);
        ((TextView) headerNav.findViewById(R.id.drawer_header_title)).setText(getString(R.string.item_drawer_header_navigation));
        headerNav.findViewById(R.id.drawer_header_title_divider).setVisibility(View.GONE);
        navDrawerRootContainer.addView(headerNav);
        ArrayList<DrawerItem> drawerItemsNavigation = DrawerUtils.fillNavigationList(this, drawerItemClickListener);
        for (DrawerItem drawerNavigationItem : drawerItemsNavigation) {
            navDrawerRootContainer.addView(drawerNavigationItem.getView());
        }

        View headerFam = LayoutInflater.from(this).inflate(R.layout.item_drawer_header, null);
        ((TextView) headerFam.findViewById(R.id.drawer_header_title)).setText(getString(R.string.item_drawer_header_family));
        navDrawerRootContainer.addView(headerFam);
        ArrayList<DrawerItem> drawerItemsFamily = DrawerUtils.fillFamilyList(this, drawerItemClickListener);
        for (DrawerItem drawerFamilyItem : drawerItemsFamily) {
            navDrawerRootContainer.addView(drawerFamilyItem.getView());
        }

        drawerItems.clear();
        drawerItems.addAll(drawerItemsNavigation);
        drawerItems.addAll(drawerItemsFamily);

        // select first item
        drawerItems.get(0).getView().setSelected(true);
    }

    /**
     * Clears the highlight on every drawer item, then highlights the item picked by the tag test;
     * with no match every item ends up unselected.
     */
    private void selectDrawerItem(int itemViewId) {
        View currentView = null;
        for (DrawerItem drawerItem : drawerItems) {
            View view = drawerItem.getView();
            view.setSelected(false);
            if (view.getTag() == Integer.valueOf(itemViewId))
                currentView = view;
        }
        if (currentView != null) {
            currentView.setSelected(true);
        }
    }

    private void navigateTo(int itemViewId) {
        // Only the apps list and settings switch screens and move the highlight; the others open
        // another activity, an email or the store and leave the current selection as is. Unknown
        // ids do nothing.
        switch (itemViewId) {
            case DrawerUtils.DRAWER_ITEM_VIEW_ID_LIST_APPS:
                mediator.onGoToAppsList();
                selectDrawerItem(itemViewId);
                break;

            case DrawerUtils.DRAWER_ITEM_VIEW_ID_NO_ADS:
                showBuyNowActivity();
                break;

            case DrawerUtils.DRAWER_ITEM_VIEW_ID_SETTINGS:
                mediator.onGoToSetting();
                selectDrawerItem(itemViewId);
                break;

            case DrawerUtils.DRAWER_ITEM_VIEW_ID_SEND_FEEDBACK:
                Utils.sendFeedbackEmail(this);
                break;

            case DrawerUtils.DRAWER_ITEM_VIEW_ID_FAMILY_BOOSTER:
                Utils.goToPlayStore(this, Config.APP_BOOSTER_PACKAGE_NAME,
                        Config.REFERRER_FREE);
                break;

            case DrawerUtils.DRAWER_ITEM_VIEW_ID_FAMILY_BATTERY:
                Utils.goToPlayStore(this, Config.PACKAGE_NAME_BATTERY_SAVER,
                        Config.REFERRER_FREE);
                break;
            default:
                break;
        }

    }

    /**
     * Opens the purchase dialog with the sidebar as its source type, passed under the extra key
     * tp.
     */
    private void showBuyNowActivity() {
        Intent intent = new Intent(this, BuyNowDialogActivity.class);
        intent.putExtra(
                "tp",
                BuyNowDialogActivity.Type.FROM_SIDEBAR);
        startActivity(intent);
    }

    /**
     * Called from both onCreate and onResume; onPause undoes it through unregisterReceivers.
     */
    public void registerReceivers() {

        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
        registerReceiver(mReceiver, intentFilter,
                getPackageName() + ".permission.C2D_MESSAGE", null);

        registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName()
                + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));

    }

    /**
     * Each unregister sits in its own try, so a failure for the first receiver, such as one that
     * is not registered, does not stop the second from being removed.
     */
    public void unregisterReceivers() {
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }

        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            // pass through
        }

    }

    /**
     * Only the first extra present, in the order tested, produces a toast; a null intent, or one
     * with none of these extras, shows nothing.
     */
    private void checkMessage(Intent intent) {
        if (null != intent) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
            } else if (intent.hasExtra("REGISTER_EVENT")) {
                showMessage("register");
            } else if (intent.hasExtra("UNREGISTER_EVENT")) {
                showMessage("unregister");
            } else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
                showMessage("register error");
            } else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
                showMessage("unregister error");
            }

            // Clears the handled push extra from the stored intent so a later check of getIntent
            // does not show the same event twice; only the first matching extra is removed, in the
            // same order checkMessage tests them. A broadcast's event leaves the stored intent as
            // it is.
            if (intent == getIntent()) {
                resetIntentValues();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent first lets checkMessage see it as getIntent and clear its handled
        // extra afterwards.
        setIntent(intent);

        checkMessage(intent);
    }

    /**
     * Removes the first extra found in the same order checkMessage tests them, then stores the
     * intent back as the activity's intent.
     */
    private void resetIntentValues() {
        Intent mainAppIntent = getIntent();

        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
            mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }

        setIntent(mainAppIntent);
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DBNaparka.logLaunch(this);
        // The content view must be set before showTutorialIfNeeded looks up the tutorial
        // container.
        setContentView(R.layout.activity_apps);

        mediator = new FragmentMediator(this);
        eventSender = EventSender.getInstance();
        eventSender.setCategory("Application");

        showTutorialIfNeeded();

        Intent intent = getIntent();
        // Sends an analytics event when the launch came from a click on the locked-apps
        // notification.
        if (intent != null)
            if (NotificationUIHack.get().hasKeyInBundle(intent, "NOTIFICATION_CLICK_LOCKED"))
                EventSender.getInstance().sendGoogleEventWithLabel("Click Notification", "View all apps");

        registerReceivers();

        PushManager pushManager = PushManager.getInstance(this);

        // A startup failure in the push library is ignored, and push registration is still
        // requested below.
        try {
            pushManager.onStartup(this);
        } catch (Exception e) {
        }

        //Register for push!
        pushManager.registerForPushNotifications();

        // Shows any push event carried by the launching intent and then removes that extra from
        // the stored intent.
        checkMessage(getIntent());

        // Starts the lock service each time this activity is created.
        startService(new Intent(this, AppLockService.class));

        if (intent != null) {
            String action = intent.getAction();
            // An intent with this action asks the mediator for the forgot-pattern screen.
            if ("ACTION_FORGOT_PASSWORD".equals(action)) {
                mediator.onGoToForgotPattern();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            mediator.onGoToSetting();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mediator.handleActivityOnResume();

        // Toolbar and drawer are rebuilt on every resume; initSupportActionBar must run first
        // because the drawer toggle is bound to the toolbar field it sets.
        initSupportActionBar();
        initDrawer();

        registerReceivers();

    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public void initSupportActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_default)));

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.burger_btn_inactive);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
    }

    public void initDrawer() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ScrimInsetsScrollView navDrawer = ((ScrimInsetsScrollView) mDrawerLayout.findViewById(R.id.navdrawer));
        fillDrawerContent(navDrawer);

        // The toggle links the drawer to the toolbar's burger button; its close callback is where
        // a clicked item turns into navigation.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (mDrawerLayout != null) {
                    Object tag = mDrawerLayout.getTag(R.id.drawer_layout_navigation_id);
                    if (tag != null) {
                        int drawerViewId = (int) tag;
                        navigateToScreen(drawerViewId);
                    }
                }

                // After any close, a burger bubble that is showing is reset and hidden.
                if (burgerBubbleManager != null && burgerBubbleManager.isBubbleShown()) {
                    burgerBubbleManager.resetItemsToDefState();
                    burgerBubbleManager.hideBurgerBubble();
                }
            }
        };

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Locked closed, the drawer cannot be opened by a user swipe, though code can still open
        // it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // A new manager is built on every call and works on the freshly filled drawerItems.
        burgerBubbleManager = new BurgerBubbleManager(this, drawerItems);

        // Refreshes the bubble data one second later on the main thread; nothing cancels the
        // runnable, so it runs even if the activity has paused in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                burgerBubbleManager.updateDrawerItemsData();
            }
        }, 1000);

    }

    /**
     * Click handler for every drawer item. The item's id moves from its view tag to the
     * DrawerLayout's tag, and navigation waits for onDrawerClosed, so the screen changes only once
     * the drawer has closed. lastSelectedItem is cleared even when the view has no tag, but such a
     * click leaves the drawer open.
     */
    private final View.OnClickListener drawerItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            previousSelectedItem = lastSelectedItem;
            lastSelectedItem = -1;
            Object tag = v.getTag();
            if (tag != null) {
                int drawerViewId = (int) tag;
                mDrawerLayout.setTag(R.id.drawer_layout_navigation_id, drawerViewId);
                closeNavDrawer();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    /**
     * Preference category and key for the tutorial flag; with no stored value showTutorialIfNeeded
     * reads true, so the tutorial shows on first launch.
     */
    public final static String PREF_KEY_TUTORIAL_CATEGORY = "tutorial_category";
    public final static String PREF_KEY_NEED_TO_SHOW_TUTORIAL = "need_to_show_tutorial";

    private void showTutorialIfNeeded() {
        if (PrefUtil.getBoolean(this, PREF_KEY_TUTORIAL_CATEGORY, PREF_KEY_NEED_TO_SHOW_TUTORIAL, true)) {
            findViewById(R.id.tutorial_container).setVisibility(View.VISIBLE);

            TutorialFragment tutorialFragment = new TutorialFragment();
            // commitAllowingStateLoss lets the transaction run even after state has been saved, at
            // the cost of it not being kept in that saved state.
            getFragmentManager().beginTransaction().replace(R.id.tutorial_container, tutorialFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first and is simply closed.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            BackFragment backFragment = (BackFragment) getFragmentManager().findFragmentById(R.id.container);
            // With no fragment in the container the default back handling runs; otherwise the
            // fragment decides, and only a true result lets the activity handle back.
            if (null == backFragment) {
                super.onBackPressed();
                return;
            }

            if (backFragment.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a fixed entry to the outgoing state before the superclass writes its own, so the
        // bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Highlights settings and records its id both as the DrawerLayout tag and as lastSelectedItem,
     * so the next drawer close finds the ids equal and does not navigate again.
     */
    public void selectSettingItemDrawer() {
        selectDrawerItem(DrawerUtils.DRAWER_ITEM_VIEW_ID_SETTINGS);
        mDrawerLayout.setTag(R.id.drawer_layout_navigation_id, DrawerUtils.DRAWER_ITEM_VIEW_ID_SETTINGS);
        lastSelectedItem = DrawerUtils.DRAWER_ITEM_VIEW_ID_SETTINGS;
    }

    public void selectAppsItemDrawer() {
        selectDrawerItem(DrawerUtils.DRAWER_ITEM_VIEW_ID_LIST_APPS);
        mDrawerLayout.setTag(R.id.drawer_layout_navigation_id, DrawerUtils.DRAWER_ITEM_VIEW_ID_LIST_APPS);
        // Same as selectSettingItemDrawer, for the apps list item.
        lastSelectedItem = DrawerUtils.DRAWER_ITEM_VIEW_ID_LIST_APPS;
    }

    public FragmentMediator getMediator() {
        return mediator;
    }
}
