/*
 * Switches between the pattern view and the app list view by moving and scaling them. setState
 * records the new state and applies it. SHOW_PATTERN puts both views back at zero translation,
 * SHOW_APP_LIST_ANIMATION slides the pattern off the left edge while the list grows from nothing,
 * and SHOW_APP_LIST places the pattern off screen at once. The screen width comes from the default
 * display, read through the WindowManager taken in the constructor.
 */
package com.telsavan.applocker.app.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

public class AppLockerViewManager {

    /**
     * Duration in milliseconds of each animator in the list reveal.
     */
    public static final int ANIMATION_DEFAULT = 300;

    public enum State {
        SHOW_PATTERN,
        SHOW_APP_LIST_ANIMATION,
        SHOW_APP_LIST,
        /**
         * setState has no branch for LOCK, so for it setState only records the state.
         */
        LOCK;
    }

    View appLockerPatternView;
    View appLockerAppView;
    WindowManager manager;

    State state;

    public AppLockerViewManager(View appLockerPatternView, View appLockerAppView) {
        this.appLockerPatternView = appLockerPatternView;
        this.appLockerAppView = appLockerAppView;
        manager = (WindowManager) appLockerAppView.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void setState(State state) {
        this.state = state;
        switch (state) {
            case SHOW_PATTERN:
                // The pattern view comes back from wherever the app list states moved it.
                appLockerPatternView.setTranslationX(0);
                appLockerAppView.setTranslationX(0);
                break;
            case SHOW_APP_LIST_ANIMATION:
                Display display = manager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                // The distance is the display width, not the view's: on a display 1080 pixels wide
                // the pattern view moves from 0 to -1080, leaving its right edge at the screen's
                // left edge.
                final ObjectAnimator translateX = ObjectAnimator.ofFloat(appLockerPatternView,
                        View.TRANSLATION_X, 0, -width);
                translateX.setDuration(ANIMATION_DEFAULT);
                // Both scale animators start at 0, so the list view grows to full size while the
                // pattern slides away.
                ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(appLockerAppView,
                        View.SCALE_X, 0, 1);
                ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(appLockerAppView,
                        View.SCALE_Y, 0, 1);

                scaleUpX.setDuration(ANIMATION_DEFAULT);
                scaleUpY.setDuration(ANIMATION_DEFAULT);

                AnimatorSet scaleUp = new AnimatorSet();

                scaleUp.setInterpolator(new DecelerateInterpolator());
                // All three animators run together under one decelerating interpolator and finish
                // after 300 ms.
                scaleUp.play(scaleUpX).with(scaleUpY).with(translateX);

                scaleUpX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    }
                });

                scaleUp.start();
                break;
            case SHOW_APP_LIST:
                Display displayHack = manager.getDefaultDisplay();
                Point sizeHack = new Point();
                displayHack.getSize(sizeHack);
                int widthHack = sizeHack.x;

                // Gives the same end offset as the animation, but at once, for when the list must
                // show without the reveal.
                appLockerPatternView.setTranslationX(-widthHack);
                break;
        }
    }

}
