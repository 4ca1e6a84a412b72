package com.telsavan.applocker.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telsavan.applocker.ads.pubnativesdk.PubNativeApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads ads from PubNative on its own thread and keeps them for the source's TTL; every answer
 * leaves out the apps already installed.
 */
public class WidgetAdsManager {

    private final AdsAPI api;
    private final AppsIdFilter filter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by all managers, so requests run one at a time and no thread is left per manager.
     */
    private static final ExecutorService exec = Executors.newSingleThreadExecutor();

    private boolean loaded = false;
    private long loadTime;

    public WidgetAdsManager(Context context, AdConfig config) {
        this.api = new PubNativeApi(context, config);
        this.filter = new AppsIdFilter(context);
    }

    /**
     * The listener is called on the main thread; a failed request gives an empty list and is
     * retried on the next call.
     */
    public void loadAds(final AdsListener listener) {
        exec.execute(new Runnable() {
            @Override
            public void run() {
                if (!loaded || System.currentTimeMillis() - loadTime >= api.getTTLForAds()) {
                    loaded = api.execute();
                    loadTime = System.currentTimeMillis();
                }
                final ArrayList<Ad> ads = api.getFilteredAds(filter);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdsLoaded(ads);
                    }
                });
            }
        });
    }

    public interface AdsListener {
        void onAdsLoaded(List<Ad> ads);
    }
}
