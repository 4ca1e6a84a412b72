package com.telsavan.applocker.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavan.applocker.R;

/**
 * One row of the apps list: the app's icon and title and a lock that shows whether the app is
 * locked. Its children (app_icon, app_title, lock_icon) come from item_lock_view.
 */
public class AppLockedView extends RelativeLayout {

    private static final int ANIMATION_HALF = 150;

    /**
     * Called once the lock animation has finished.
     */
    public interface RotateListener {
        void animationEnd();
    }

    private ImageView appIcon;
    private TextView appTitle;
    private ImageView lockIcon;
    private final ColorDrawable rippleBackground;

    public AppLockedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Transparent until a ripple flashes it.
        rippleBackground = new ColorDrawable(getResources().getColor(R.color.accent));
        rippleBackground.setAlpha(0);
        setBackgroundDrawable(rippleBackground);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        appIcon = (ImageView) findViewById(R.id.app_icon);
        appTitle = (TextView) findViewById(R.id.app_title);
        lockIcon = (ImageView) findViewById(R.id.lock_icon);
    }

    public void setText(String text) {
        appTitle.setText(text);
    }

    public ImageView getAppIcon() {
        return appIcon;
    }

    /**
     * Shows the lock closed (locked) or open.
     */
    public void setChecked(boolean checked) {
        lockIcon.setImageResource(checked ? R.drawable.ic_app_locked : R.drawable.ic_app_unlocked);
    }

    /**
     * Turns the lock edge-on, shows the new state, turns it back while the row flashes, then
     * calls listener.
     */
    public void rotateAndRipple(final boolean locked, final RotateListener listener) {
        ObjectAnimator rotateOut = ObjectAnimator.ofFloat(lockIcon, View.ROTATION_Y, 0, 90);
        rotateOut.setDuration(ANIMATION_HALF);
        rotateOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setChecked(locked);
            }
        });
        ObjectAnimator rotateIn = ObjectAnimator.ofFloat(lockIcon, View.ROTATION_Y, -90, 0);
        rotateIn.setDuration(ANIMATION_HALF);

        AnimatorSet rotate = new AnimatorSet();
        rotate.playSequentially(rotateOut, rotateIn);

        ObjectAnimator ripple = ObjectAnimator.ofInt(rippleBackground, "alpha", 0, 90, 0);
        ripple.setDuration(2 * ANIMATION_HALF);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotate, ripple);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.animationEnd();
            }
        });
        set.start();
    }
}
