package com.telsavan.applocker.ui;

import android.app.Activity;
import android.os.Bundle;

import com.telsavan.applocker.R;
import com.telsavan.applocker.ads.Ad;
import com.telsavan.applocker.ads.AdConfig;
import com.telsavan.applocker.ads.WidgetAdsManager;
import com.telsavan.applocker.ads.pubnativesdk.model.PubnativeAd;
import com.telsavan.applocker.analytics.EventSender;
import com.telsavan.applocker.ui.appwall.AppWall;
import com.telsavan.applocker.ui.appwall.AppWallFragment;
import com.telsavan.applocker.ui.appwall.AppWallUiConfigurator;

import java.util.ArrayList;
import java.util.List;

/**
 * The app wall the lock screen's basket opens: loads the ads and shows them in AppWallFragment,
 * apps and games in their own tabs.
 */
public class AppWallApplicationActivity extends Activity {

    private static final int ADS_COUNT = 20;

    /**
     * Read by AppWallFragment when it is attached.
     */
    public EventSender eventSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventSender = EventSender.getInstance();

        // After a recreation the fragment manager brings the fragment back with its arguments.
        if (savedInstanceState == null) {
            new WidgetAdsManager(this, new AdConfig(ADS_COUNT)).loadAds(new WidgetAdsManager.AdsListener() {
                @Override
                public void onAdsLoaded(List<Ad> ads) {
                    showAppWall(ads);
                }
            });
        }
    }

    private void showAppWall(List<Ad> ads) {
        // The answer may come after the user has left.
        if (isFinishing()) {
            return;
        }
        ArrayList<Ad> apps = new ArrayList<Ad>();
        ArrayList<Ad> games = new ArrayList<Ad>();
        for (Ad ad : ads) {
            if (isGame(ad)) {
                games.add(ad);
            } else {
                apps.add(ad);
            }
        }
        ArrayList<AppWall> appWalls = new ArrayList<AppWall>();
        appWalls.add(new AppWall(getString(R.string.app_wall_tab_apps), apps));
        appWalls.add(new AppWall(getString(R.string.app_wall_tab_games), games));

        Bundle args = new Bundle();
        args.putParcelableArrayList(AppWallFragment.BUNDLE_KEY_APP_WALLS, appWalls);
        args.putParcelable(AppWallFragment.BUNDLE_KEY_UI_CONFIGURATOR, new AppWallUiConfigurator.Builder()
                .setSlidingTabColor(getResources().getColor(R.color.tab_color))
                .setSlidingTabItemLayoutId(R.layout.item_sliding_tab_apps_lists)
                .setSlidingTabItemTextViewId(R.id.tab_title)
                .build());
        AppWallFragment fragment = new AppWallFragment();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, AppWallFragment.FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * PubNative ads tell games by their category text; other sources by getCategory().
     */
    private static boolean isGame(Ad ad) {
        if (ad instanceof PubnativeAd) {
            return ((PubnativeAd) ad).isGame();
        }
        return ad.getCategory() == Ad.Category.GAME;
    }
}
