/*
 * Runs a five-page swipe tutorial whose background colour is scrubbed through a single colour
 * animation as the user drags between pages, rather than playing over time. onCreateView builds
 * the pager, swaps in a slower scroller by reflection, creates the colour animator and routes page
 * events to this fragment. onPageScrolled then sets the animators' play times from the scroll
 * offset, and onPageSelected toggles the Next and Done buttons. The fifth page is an empty view:
 * scrolling from the fourth page onto it fades the whole root view out and hides it.
 */
package com.telsavan.applocker.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.telsavan.applocker.R;
import com.telsavan.applocker.ui.view.ScrollerCustomDuration;
import com.telsavan.applocker.ui.view.pagerindicator.IconPageIndicator;
import com.telsavan.applocker.ui.view.pagerindicator.IconPagerAdapter;

import java.lang.reflect.Field;

public class TutorialFragment extends Fragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = "TutorialFragment";

    /**
     * Page count used by the adapter; the switch statements below handle positions 0 to 4, so they
     * have to change together with it.
     */
    public static final int PAGES_COUNT = 5;
    public static final int COLOR_PAGE_0 = 0xff06bcd3;
    public static final int COLOR_PAGE_1 = 0xff4b75b2;
    public static final int COLOR_PAGE_2 = 0xff0a9d57;
    public static final int COLOR_PAGE_3 = 0xffee9321;
    /**
     * Colour keyframes for the background, in page order; the last is transparent, matching the
     * empty fifth page.
     */
    public static final int COLOR_PAGE_4 = Color.TRANSPARENT;

    /**
     * Length in milliseconds of both animators. They are never started, only positioned, so this
     * is the scale that scroll fractions are multiplied by.
     */
    private static final long DURATION = 10000;

    private ValueAnimator colorAnim;
    private View colorAnimationView;
    private View rootView;
    private View btnNext;
    private View btnDone;
    private ValueAnimator lastPageValueAnimator;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fr_tutorial, null);
        final ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        final PagerAdapter adapter = new TutorialPagerAdapter();
        pager.setAdapter(adapter);

        // slow down page scrolling by swapping the pager's private scroller
        try {
            // mScroller and sInterpolator are private ViewPager fields, and sInterpolator is
            // static, hence get(null). If either is missing, the exception is printed and the
            // pager keeps its default scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            ScrollerCustomDuration scroller = new ScrollerCustomDuration(getActivity(),
                    (Interpolator) interpolatorField.get(null));
            // A factor of 2 is passed to the replacement scroller, which is then installed in
            // place of the pager's own.
            scroller.setScrollDurationFactor(2);
            scrollerField.set(pager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        colorAnimationView = rootView.findViewById(R.id.color_animation_view);
        // Five keyframes spread over DURATION; ofInt spaces multiple values evenly, so they sit at
        // 0, 2500, 5000, 7500 and 10000 ms.
        createAnimation(COLOR_PAGE_0, COLOR_PAGE_1, COLOR_PAGE_2, COLOR_PAGE_3, COLOR_PAGE_4);


        IconPageIndicator pagerIndicator = (IconPageIndicator) rootView.findViewById(
                R.id.pager_indicator);
        pagerIndicator.setViewPager(pager);
        // Page callbacks are registered through the indicator rather than directly on the pager.
        pagerIndicator.setOnPageChangeListener(this);

        btnNext = rootView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next advances one page with smooth scrolling; onPageSelected hides it on pages 3
                // and 4.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });

        btnDone = rootView.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done jumps straight to the blank fifth page, and that scroll fades out and hides
                // the tutorial.
                pager.setCurrentItem(4, true);
            }
        });

        return rootView;
    }

    /**
     * Builds the colour animator only once; later calls keep the first animator and ignore the new
     * values.
     */
    private void createAnimation(int... values) {
        if (colorAnim == null) {
            colorAnim = ObjectAnimator.ofInt(colorAnimationView, "backgroundColor", values);
            // ArgbEvaluator blends each colour channel separately; without it the packed int
            // colours would be interpolated as plain numbers.
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.setDuration(DURATION);
            // Invalidates the view on each update so the new background colour is redrawn.
            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (colorAnimationView != null) {
                        colorAnimationView.invalidate();
                    }
                }
            });
        }
    }

    /**
     * Maps the pager position plus fraction onto a share of DURATION and seeks the colour animator
     * there. For example, position 1 at offset 0.5 gives 0.33 + 0.17 × 0.5 = 0.415, so a play time
     * of 4150 ms.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        float lengthMin = 0;
        float lengthMax = 0;
        switch (position) {
            case 0:
                lengthMin = .0f;
                lengthMax = .33f;
                break;
            case 1:
                lengthMin = .33f;
                lengthMax = .5f;
                break;
            case 2:
                lengthMin = .5f;
                lengthMax = .66f;
                break;
            case 3:
                lengthMin = .66f;
                lengthMax = 1f;
                // Scrolling from page 3 toward page 4 also seeks the alpha animator; offset 0.5
                // gives 5000 of its 10000 ms. Past 0.9 the root is hidden outright.
                getLastPageScrolledValueAnimator().setCurrentPlayTime((long) (positionOffset * DURATION));
                if (positionOffset > 0.9 && rootView != null) {
                    rootView.setVisibility(View.GONE);
                }
                break;
            case 4:
                // On the last page there is nothing further to scroll to, so the colour stays at
                // the end value.
                lengthMin = 1;
                lengthMax = 1;
                break;
        }

        float length = lengthMin + (lengthMax - lengthMin) * positionOffset;
        int progress = (int) (length * DURATION);

        Log.d("onPageScrolled", " position " + position + " positionOffset " + positionOffset
                + " length " + length + " progress " + progress);

        // colorAnim already exists here, because onCreateView creates it before registering this
        // listener with the indicator.
        colorAnim.setCurrentPlayTime(progress);
    }

    @Override
    public void onPageSelected(int position) {
        // Pages 0 to 2 show Next, page 3 shows Done, and the blank page 4 shows neither.
        switch (position) {
            case 0:
            case 1:
            case 2:
                btnNext.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.GONE);
                break;
            case 3:
                btnNext.setVisibility(View.GONE);
                btnDone.setVisibility(View.VISIBLE);
                break;
            case 4:
                btnNext.setVisibility(View.GONE);
                btnDone.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Supplies the tutorial pages and the indicator icons. Each page object is the View itself,
     * which is why isViewFromObject compares by identity and destroyItem casts the object back to
     * a View.
     */
    private class TutorialPagerAdapter extends PagerAdapter implements IconPagerAdapter {

        @Override
        public int getIconResId(int index) {
            // The blank last page gets a transparent icon, so the indicator shows no visible dot
            // for it.
            return index == 4 ? R.drawable.transparent : R.drawable.icon_pager;
        }

        @Override
        public int getCount() {
            return PAGES_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            Activity context = getActivity();
            switch (position) {
                case 0:
                    view = LayoutInflater.from(context).inflate(R.layout.item_tutorial_00, null);
                    break;
                case 1:
                    view = LayoutInflater.from(context).inflate(R.layout.item_tutorial_01, null);
                    break;
                case 2:
                    view = LayoutInflater.from(context).inflate(R.layout.item_tutorial_02, null);

                    break;
                case 3:
                    view = LayoutInflater.from(context).inflate(R.layout.item_tutorial_03, null);
                    break;
                case 4:
                    // Page 4 is a bare View with no content, serving only as a target to scroll
                    // onto.
                    view = new View(context);
                    break;
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Lazily creates an alpha animation of the root view from 1 to 0 over DURATION, so the page-3
     * scroll offset times DURATION covers the whole fade.
     */
    public ValueAnimator getLastPageScrolledValueAnimator() {
        if (lastPageValueAnimator == null) {
            lastPageValueAnimator = ObjectAnimator.ofFloat(rootView, View.ALPHA, 1f, 0f);
            lastPageValueAnimator.setDuration(DURATION);
        }
        return lastPageValueAnimator;
    }


}
