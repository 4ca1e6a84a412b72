/*
 * Tests the ad pager adapter under Robolectric, using ads parsed from JSON by the ads helper. They
 * check how many pages the adapter reports in grouped and detailed mode. They check which ads and
 * which button the third grouped page shows. They also check that the page's repeating timer ends
 * once the container leaves the window, even if destroyItem is never called.
 */
package com.telsavan.applocker.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telsavan.applocker.R;
import com.telsavan.applocker.ads.Ad;
import com.telsavan.applocker.ads.AdsCategoryTest;
import com.telsavan.applocker.ads.taptica.TapticaAd;
import com.telsavan.applocker.ui.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Ad tiles: pages of three with the app wall button on the third, or one ad a page. */
@RunWith(RobolectricTestRunner.class)
public class AdsPagerAdapterTest {

    /**
     * Builds count ads titled "Ad 0" to "Ad count-1", all in the games category, so a test can
     * tell which ad lands in which slot by its title.
     */
    private static List<Ad> ads(int count) throws Exception {
        List<Ad> res = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            res.add(TapticaAd.parse("t", AdsCategoryTest.tapticaJson("Ad " + i, "games")));
        }
        return res;
    }

    @Test
    public void pageCountFollowsPageType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdsPagerAdapter six = new AdsPagerAdapter(ads(6), Utils.initImageLoader(app), null);
        // Grouped pages hold three ads each, so 6 ads make 2 pages and 7 ads make 3, the last page
        // being partly filled.
        assertEquals(2, six.getCount());
        AdsPagerAdapter seven = new AdsPagerAdapter(ads(7), Utils.initImageLoader(app), null);
        assertEquals(3, seven.getCount());
        // In detailed mode each ad gets a page of its own, so the same 7 ads make 7 pages.
        seven.setPageType(AdsPagerAdapter.PageType.DETAILED);
        assertEquals(7, seven.getCount());
    }

    @Test
    public void thirdPageShowsTwoAdsAndTheAppWallButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final boolean[] clicked = {false};
        AdsPagerAdapter adapter = new AdsPagerAdapter(ads(9), Utils.initImageLoader(app), null, v -> clicked[0] = true);
        FrameLayout container = new FrameLayout(app);

        // Position 2 starts at ad index 2 × 3 = 6, so its first two slots hold "Ad 6" and "Ad 7"
        // and its third slot holds the app wall button.
        View page = (View) adapter.instantiateItem(container, 2);
        View first = page.findViewById(R.id.first_ad);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("Ad 6", ((TextView) first.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Ad 7", ((TextView) page.findViewById(R.id.second_ad).findViewById(R.id.ad_title)).getText().toString());
        // The listener passed to the four-argument constructor is the one the button calls; the
        // flag array lets the lambda record the click.
        page.findViewById(R.id.app_wall_btn).performClick();
        assertTrue(clicked[0]);

        // Position 1 is not a button page, so its third slot shows an ad.
        View second = (View) adapter.instantiateItem(container, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.third_ad).getVisibility());
        adapter.destroyItem(container, 2, page);
    }

    @Test
    public void appWallButtonTimerStopsWithTheScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The third page starts the button's scheduled work on the main looper, so 5 seconds later
        // a task is still queued.
        new AdsPagerAdapter(ads(9), Utils.initImageLoader(activity), null).instantiateItem(container, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);

        // the screen goes without destroyItem: nothing of the page's may stay scheduled
        ((ViewGroup) container.getParent()).removeView(container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A next scheduled time of 0 means the looper has nothing queued, so detaching the view
        // alone stopped the timer.
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }
}
