/*
 * Feeds a ViewPager with ad pages in one of two modes. SIMPLE groups ads three per page, and page
 * 2 uses a layout that replaces the third ad with an app-wall button. DETAILED shows one ad per
 * page. getCount and instantiateItem both switch on pageType, so the mode must be set before the
 * pager asks for pages. The button's shake animation is driven by a CountDownTimer that starts and
 * stops as the button attaches to and detaches from a window.
 */
package com.telsavan.applocker.ads.view;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bodosoft.libs.imageloader.thread.ImageLoader;

import com.telsavan.applocker.R;
import com.telsavan.applocker.ads.Ad;

import java.util.List;

public class AdsPagerAdapter extends PagerAdapter {

    /**
     * Page index, in SIMPLE mode, whose layout holds the app-wall button; it exists only when
     * getCount is at least 3, which needs 7 or more ads.
     */
    private static final int PAGE_POSITION_WITH_APP_WALL_BTN = 2;

    private List<Ad> ads;
    private AdBaseView.OnClickAdListener clickListener;
    private ImageLoader loader;
    private PageType pageType;
    private View.OnClickListener btnAppWallClickListener;
    /**
     * Only the timer of the most recently built button page is kept, and destroyItem cancels it.
     */
    private CountDownTimer animationCountDownTimer;

    public AdsPagerAdapter(List<Ad> ads, ImageLoader loader, AdBaseView.OnClickAdListener clickListener) {
        this(ads, loader, clickListener, null);
    }

    public AdsPagerAdapter(List<Ad> ads, ImageLoader loader, AdBaseView.OnClickAdListener clickListener, View.OnClickListener btnAppWallClickListener) {
        this.ads = ads;
        this.loader = loader;
        this.clickListener = clickListener;
        this.btnAppWallClickListener = btnAppWallClickListener;
        pageType = PageType.SIMPLE;
    }

    @Override
    public int getCount() {
        int result = 0;
        switch (pageType) {
            case SIMPLE:
                // Ceiling of size / 3: 7 ads give 2 + 1 = 3 pages, 6 ads give exactly 2, and an
                // empty list gives 0.
                result = ads.size() / 3 + (ads.size() - (ads.size() / 3) * 3 > 0 ? 1 : 0);
                break;
            case DETAILED:
                result = ads.size();
                break;
        }
        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View result = null;
        switch (pageType) {
            case SIMPLE: {
                if (position == PAGE_POSITION_WITH_APP_WALL_BTN) {
                    // Inflated with a null root, so layout params declared on the XML root are not
                    // applied when the page is added to the container.
                    result = inflater.inflate(R.layout.simple_ads_layout_with_app_wall_btn, null);
                    result = initPageSimpleAdsWithAppWallBtn(result, position);
                } else {
                    result = inflater.inflate(R.layout.simple_ads_layout, null);
                    result = initPageSimpleAds(result, position);
                }
                break;
            }
            case DETAILED: {
                DetailedAdView view = (DetailedAdView) inflater.inflate(R.layout.ads_detailed_item, null);
                view.initWithAd(ads.get(position), loader, clickListener);
                result = view;
                break;
            }
        }
        if (result != null) {
            container.addView(result);
        }
        return result;
    }

    /**
     * Does not notify the pager; changing modes after pages exist needs notifyDataSetChanged,
     * because the count changes with the mode.
     */
    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    private View initPageSimpleAds(View page, int pagePos) {
        // Page p shows ads 3p to 3p+2. A slot with no ad is left with whatever visibility the
        // layout gives it; 7 ads leave page 2 with one filled slot.
        int offset = pagePos * 3;
        SimpleAdView ad1 = (SimpleAdView) page.findViewById(R.id.first_ad);
        if (ads.size() > offset) {
            ad1.setVisibility(View.VISIBLE);
            ad1.initWithAd(ads.get(offset), loader, clickListener);
        }
        SimpleAdView ad2 = (SimpleAdView) page.findViewById(R.id.second_ad);
        if (ads.size() > offset + 1) {
            ad2.setVisibility(View.VISIBLE);
            ad2.initWithAd(ads.get(offset + 1), loader, clickListener);
        }
        SimpleAdView ad3 = (SimpleAdView) page.findViewById(R.id.third_ad);
        if (ads.size() > offset + 2) {
            ad3.setVisibility(View.VISIBLE);
            ad3.initWithAd(ads.get(offset + 2), loader, clickListener);
        }
        return page;
    }

    private View initPageSimpleAdsWithAppWallBtn(View page, int pagePos) {
        // Only two ads fit here, so page 2 shows the ads at indices 6 and 7.
        int offset = pagePos * 3;
        SimpleAdView ad1 = (SimpleAdView) page.findViewById(R.id.first_ad);
        if (ads.size() > offset) {
            ad1.setVisibility(View.VISIBLE);
            ad1.initWithAd(ads.get(offset), loader, clickListener);
        }
        SimpleAdView ad2 = (SimpleAdView) page.findViewById(R.id.second_ad);
        if (ads.size() > offset + 1) {
            ad2.setVisibility(View.VISIBLE);
            ad2.initWithAd(ads.get(offset + 1), loader, clickListener);
        }
        RelativeLayout btnAppWall = (RelativeLayout) page.findViewById(R.id.app_wall_btn);
        if (btnAppWallClickListener != null) {
            btnAppWall.setOnClickListener(btnAppWallClickListener);
        }
        animateAppWallBtn(btnAppWall);
        return page;
    }

    // Shakes the button for one tick out of every few seconds
    private void animateAppWallBtn(RelativeLayout btnAppWall) {
        final ObjectAnimator objectAnimator;
        // Moves the button from -10 px to 0 and back in 50 ms legs, repeating until cancelled.
        objectAnimator = ObjectAnimator.ofFloat(btnAppWall, View.TRANSLATION_X, -10, 0);
        objectAnimator.setDuration(50);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // Ticks once a second for Integer.MAX_VALUE ms, about 24.8 days. Traced: ticks 1 and 2 do
        // nothing, tick 3 starts the shake and resets counter to 0, tick 4 cancels it, and tick 6
        // starts it again, so the button shakes for one second in every three.
        animationCountDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            int counter = 0;
            @Override
            public void onTick(long millisUntilFinished) {
                counter++;
                if (objectAnimator.isStarted()) {
                    objectAnimator.cancel();
                } else {
                    if (counter == 3) {
                        objectAnimator.start();
                        counter = 0;
                    }
                }
            }

            @Override
            public void onFinish() {}
        };
        // The timer runs while the button is attached, so a page that leaves with its screen,
        // without destroyItem, stops its own timer and shake, and starts again if it comes back.
        final CountDownTimer timer = animationCountDownTimer;
        btnAppWall.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                timer.start();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                timer.cancel();
                objectAnimator.cancel();
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Stops only the stored timer; the attach listener also stops the timer and animator when
        // the page view leaves the window.
        if (position == PAGE_POSITION_WITH_APP_WALL_BTN) {
            if (animationCountDownTimer != null) {
                animationCountDownTimer.cancel();
            }
        }
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    public static enum PageType {SIMPLE, DETAILED}
}
