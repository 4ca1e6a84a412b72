/*
 * Shows a full-screen overlay window on top of a protected app that asks for the unlock pattern,
 * and takes the overlay away once the pattern is approved. Callers on any thread use showLock and
 * hideLock. These take a one-permit semaphore and post messages to a Handler on the given looper,
 * and all view work then runs on that looper. The permit is given back only when the appear
 * animation ends, or after the hidden view has been removed, so a show and a hide never overlap.
 * Along the way the code keeps preference counters that trigger a rating notification and a
 * purchase prompt. It also reacts to layout changes by switching the pattern between portrait and
 * landscape sizes.
 */
package com.telsavan.applocker.service.lockview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.Config;
import com.telsavan.applocker.R;
import com.telsavan.applocker.ads.WidgetAdsManager;
import com.telsavan.applocker.analytics.EventSender;
import com.telsavan.applocker.app.BuyNowDialogActivity;
import com.telsavan.applocker.app.MainActivity;
import com.telsavan.applocker.app.util.PasswordManager;
import com.telsavan.applocker.app.util.PrefUtil;
import com.telsavan.applocker.app.util.UIUtils;
import com.telsavan.applocker.common.PatternSize;
import com.telsavan.applocker.service.AppLockService;
import com.telsavan.applocker.ui.AdBannerController;
import com.telsavan.applocker.ui.AdInterstitialController;
import com.telsavan.applocker.ui.AppWallApplicationActivity;
import com.telsavan.applocker.ui.Utils;
import com.telsavan.applocker.util.Settings;
import com.telsavan.applocker.util.wallpaper.CustomLockScreenInterface;
import com.telsavan.applocker.util.wallpaper.CustomLockScreenWallpaper;

import java.util.concurrent.Semaphore;

public class LockViewController {

    private static final String TAG = "{LockViewController}";

    /**
     * Three days in milliseconds: 1000*60*60*24*3 = 259,200,000, which is computed in int
     * arithmetic and stays below Integer.MAX_VALUE before it is widened to long.
     */
    public static final long SHOW_NEW_APPLICATIONS_INTERVAL = 1000 * 60 * 60 * 24 * 3;

    /**
     * Length of the fade-in and scale-in when the overlay appears; the permit is released when it
     * ends.
     */
    public static final int ANIMATION_APPEAR_DURATION = 300;
    /**
     * Length of the fade-out; hideLockInternal also waits this long again before it removes the
     * view.
     */
    public static final int ANIMATION_DISAPPEAR_DURATION = 300;

    /**
     * Message codes for the private handler; they only need to differ from one another.
     */
    private static final int MSG_SHOW = 124;
    private static final int MSG_HIDE = 125;
    private static final int MSG_FORGOT = 126;
    private static final int MSG_CHANGE_ORIENTATION_PORTRAIT = 127;
    private static final int MSG_CHANGE_ORIENTATION_LANDSCAPE = 128;

    private static final int REQUEST_CODE_FORGOT = 0;
    private static final int RESULT_CODE_FORGOT = 666;

    /**
     * Preference key for the number of shows counted toward the rating notification; it is public,
     * so other code can read or reset it.
     */
    public static final String PREF_STARS_NOTIFICATION_COUNT = "STARS_NOTIFICATION_COUNT";
    /**
     * The notification fires on the show after the stored count has reached this value.
     */
    private static final int STARS_NOTIFICATION_COUNT = 9;
    /**
     * The purchase prompt fires on the approved unlock after the stored counter has reached this
     * value.
     */
    private static final int BUY_NOW_DIALOG_COUNT = 29;

    private Context context;
    private final WidgetAdsManager adsManager;
    /**
     * Runs every MSG_* request on the looper passed to the constructor, so view and window calls
     * stay on that thread.
     */
    private final Handler handler;

    private WindowManager windowManager;
    private View lockView;
    private ViewGroup lockPattern;
    private TextView tvTop;
    private Button btnReset;
    private ImageView ivIcon;
    private TextView tvAppName;
    private LinearLayout containerAppInfo;

    /**
     * Pattern sizes in pixels, read lazily from dimension resources; a width of 0 means they have
     * not been loaded yet.
     */
    private int widthLand;
    private int widthPort;
    private int heightLand;
    private int heightPort;

    /**
     * Overlay window parameters, built on the first initUI and reused for every later addView.
     */
    private WindowManager.LayoutParams params = null;

    /**
     * Written from animation callbacks on the handler thread and read in hideLock on the caller's
     * thread, so it is volatile. It is true only between the end of the appear animation and the
     * removal of the view.
     */
    private volatile boolean lockShown = false;

    /**
     * The single permit is held from showLock until the appear animation ends, and from a hideLock
     * that found the lock shown until the view has been removed.
     */
    private Semaphore semaphore = new Semaphore(1);

    private PasswordManager passwordManager;

    /**
     * Set by showLock on the caller's thread before MSG_SHOW is posted, then read on the handler
     * thread in showLockInternal.
     */
    private String currentAppName;
    private Bitmap currentBitmap;
    private int lastOptimalColor;
    private EventSender eventSender = EventSender.getInstance();

    /**
     * Recreated in each initUI for the new ads container; orientation changes and the end of the
     * appear animation ask it to load ads again.
     */
    AdBannerController adBannerController;
    /**
     * Caches only a true result; while it stays false, isLarge() reads the resource again on each
     * call.
     */
    private boolean isLarge = false;
    private RelativeLayout btnAd;

    private FrameLayout adsContainer;

    /**
     * Replaced on every show by initPatternManager, which starts a load, so an ad may be ready
     * when the pattern is approved.
     */
    private AdInterstitialController adInterstitialController;

    /**
     * Handles taps on the basket button and its icon. It hides the red dot and stores the click
     * time, which restarts the three-day wait in areNewApplicationsExist. FLAG_ACTIVITY_NEW_TASK
     * is needed because the context is not known to be an Activity.
     */
    private View.OnClickListener clickBasketListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View newAppsIndicator = lockView.findViewById(R.id.ic_red_dot);
            if (newAppsIndicator.getVisibility() == View.VISIBLE) {
            }
            newAppsIndicator.setVisibility(View.INVISIBLE);
            PrefUtil.saveLong(context, R.string.pref_category_main, R.string.pref_key_show_red_dot, System.currentTimeMillis());

            Intent intent = new Intent(context, AppWallApplicationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };

    // 0 - portrait, 1 - landscape
    public static int currentOrientation = 0;

    /**
     * Builds a controller with no ads manager.
     */
    public LockViewController(Context context, Looper looper) {
        this(context, looper, null);
    }

    /**
     * The handler is bound to the given looper, not to the caller's thread. initUI runs at once,
     * so the view and params exist before the first show.
     */
    public LockViewController(Context context, Looper looper, WidgetAdsManager adsManager) {
        this.context = context;
        this.adsManager = adsManager;
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW:
                        showLockInternal();
                        break;
                    case MSG_HIDE:
                        hideLockInternal();
                        break;
                    case MSG_FORGOT:
                        // Opens MainActivity with the forgot-password action. The intent's own URI
                        // is set as its data, and FLAG_UPDATE_CURRENT replaces the extras of a
                        // matching PendingIntent that already exists.
                        Intent intent = new Intent(LockViewController.this.context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setAction("ACTION_FORGOT_PASSWORD");
                        intent.putExtra("args", new Bundle());
                        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                        PendingIntent pendingIntent = PendingIntent.getActivity(LockViewController.this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        try {
                            pendingIntent.send(RESULT_CODE_FORGOT);
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                            // A cancelled PendingIntent is rethrown as IllegalStateException, and
                            // it propagates out of handleMessage.
                            throw new IllegalStateException("Exception! Forgot password. PendingIntent not sent!");
                        }
                        break;
                    // Portrait setup: resize the pattern on large screens, pass 0 to the password
                    // manager, stack the app info vertically with its top padding and wrap-content
                    // height, then redraw and reload ads for the new layout.
                    case MSG_CHANGE_ORIENTATION_PORTRAIT: {
                        setPortraitLockPattern();

                        passwordManager.setOrientation(0);
                        containerAppInfo.setOrientation(LinearLayout.VERTICAL);
                        containerAppInfo.setPadding(0, LockViewController.this.context.getResources().getDimensionPixelSize(R.dimen.fun_pattern_info_padding_top_lock_screen), 0, 0);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerAppInfo.getLayoutParams();
                        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                        lockView.invalidate();

                        if (adBannerController != null) {
                            adBannerController.loadAndShowAds();
                        }
                    }
                    break;
                    // Landscape setup mirrors the portrait case with 1: the app info is laid out
                    // in a row with no padding or margins and a fixed height from resources.
                    case MSG_CHANGE_ORIENTATION_LANDSCAPE: {
                        setLandscapeLockPattern();

                        passwordManager.setOrientation(1);
                        containerAppInfo.setOrientation(LinearLayout.HORIZONTAL);
                        containerAppInfo.setPadding(0, 0, 0, 0);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerAppInfo.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        layoutParams.height = LockViewController.this.context.getResources().getDimensionPixelSize(R.dimen.fun_pattern_info_lay_height);
                        lockView.invalidate();

                        if (adBannerController != null) {
                            adBannerController.loadAndShowAds();
                        }
                    }
                    break;
                }
            }
        };
        initUI();
    }

    /**
     * Sizes apply only when initResource succeeds, that is, when all four dimensions were found.
     */
    private void setPortraitLockPattern() {
        if (initResource()) {
            setSizeLockPattern(widthPort, heightPort);
        }
    }

    private void setLandscapeLockPattern() {
        if (initResource()) {
            setSizeLockPattern(widthLand, heightLand);
        }
    }

    /**
     * On screens that are not large, the pattern keeps the size given by its layout.
     */
    private void setSizeLockPattern(int width, int height) {
        if (isLarge()) {
            lockPattern.getLayoutParams().width = width;
            lockPattern.getLayoutParams().height = height;
        }
    }

    /**
     * Loads the four sizes once and returns false only if a resource is missing. getDimension
     * returns float pixels, and the cast truncates, so 300.7 becomes 300. If a width resolves to
     * 0, the values are read again on every call.
     */
    private boolean initResource() {
        final Resources resources = context.getResources();
        boolean initialized = false;
        try {
            if (widthLand == 0 || widthPort == 0) {
                widthLand = (int) resources.getDimension(R.dimen.width_land);
                widthPort = (int) resources.getDimension(R.dimen.width_port);
                heightLand = (int) resources.getDimension(R.dimen.height_land);
                heightPort = (int) resources.getDimension(R.dimen.height_port);
            }
            initialized = true;
        } catch (Resources.NotFoundException e) {
        }
        return initialized;
    }

    public boolean isLockShown() {
        return lockShown;
    }

    /**
     * Runs on the handler thread after showLock has taken the permit. The pattern input is reset
     * first, and the view is rebuilt if it or the params are missing. The view is then attached
     * and animated in, and lockShown is set and the permit released only when the animation ends.
     */
    private void showLockInternal() {
        initPatternManager();

        if (lockView == null || params == null) {
            initUI();
            ivIcon.setImageBitmap(currentBitmap);
        } else {
            ivIcon.setImageBitmap(currentBitmap);
        }

        setBtnAdVisibility();

        checkAndShow5StarNotification();

        if (TextUtils.isEmpty(currentAppName)) {
            tvAppName.setVisibility(View.INVISIBLE);
            tvAppName.setText("");
        } else {
            tvAppName.setVisibility(View.VISIBLE);
            tvAppName.setText(currentAppName);
        }

        // The view is added while invisible, so nothing shows before the animation begins;
        // onAnimationStart makes it visible.
        lockView.setVisibility(View.INVISIBLE);
        windowManager.addView(lockView, params);

        final ViewGroup animView = (ViewGroup) lockView.findViewById(R.id.animpart);
        final ImageView background = (ImageView) lockView.findViewById(R.id.background);

        AnimatorSet set = new AnimatorSet().setDuration(ANIMATION_APPEAR_DURATION);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lockView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (adBannerController != null) {
                    adBannerController.loadAndShowAds();
                }

                lockShown = true;
                semaphore.release();
                Log.v(TAG, "lock: released");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The content fades in from 0 to 1 while shrinking from 1.5x to normal size over 300 ms.
        set.playTogether(
                ObjectAnimator.ofFloat(animView, "alpha", 0, 1).setDuration(ANIMATION_APPEAR_DURATION),
                ObjectAnimator.ofFloat(animView, "scaleX", 1.5f, 1).setDuration(ANIMATION_APPEAR_DURATION),
                ObjectAnimator.ofFloat(animView, "scaleY", 1.5f, 1).setDuration(ANIMATION_APPEAR_DURATION)
        );
        // Posted so the background is picked after the view is attached. A saved custom wallpaper
        // takes priority, with black behind it; otherwise a color is derived from the app icon.
        background.post(new Runnable() {
            @Override
            public void run() {
                if (getLockWallpaper().isWallpaperExist(context)) {
                    background.setVisibility(View.VISIBLE);
                    getLockWallpaper().setWallpaper(animView, background, context);
                    animView.setBackgroundColor(context.getResources().getColor(android.R.color.black));
                } else {
                    background.setVisibility(View.GONE);
                    changeBackgroundAccordingToBitmap(animView, currentBitmap);
                }
            }
        });
        set.start();

        startFlurry();
        eventSender.sendScreenLaunchProtectedApp();
    }

    /**
     * Sets the default color at once, then replaces it asynchronously with a color derived from
     * the bitmap. A null bitmap or a null view leaves the default in place.
     */
    private void changeBackgroundAccordingToBitmap(View viewForChangeBg, Bitmap bitmap) {
        if (viewForChangeBg != null) {
            int defColor = context.getResources().getColor(R.color.background_default_start_color);
            viewForChangeBg.setBackgroundColor(defColor);
            if (bitmap != null) {
                startAsyncTask(viewForChangeBg, bitmap, defColor);
            }
        }
    }

    /**
     * obtainOptimalColor runs off the main thread in doInBackground, and the fade to its result
     * starts in onPostExecute. ArgbEvaluator blends each channel separately over 500 ms. A plain
     * int blend halfway from 0xFF000000 to 0xFFFFFFFF would give 0xFF7FFFFF, a tinted color rather
     * than a grey.
     */
    private void startAsyncTask(final View viewForChangeBg, final Bitmap bitmap, final int defColor) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return Utils.obtainOptimalColor(bitmap) ;
            }

            @Override
            protected void onPostExecute(Integer color) {
                super.onPostExecute(color);
                final ValueAnimator valueAnimator = ObjectAnimator.ofInt(viewForChangeBg, "backgroundColor", defColor, color);
                valueAnimator.setEvaluator(new ArgbEvaluator());
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        // Forces a redraw on every frame of the color animation.
                        if (viewForChangeBg != null) {
                            viewForChangeBg.invalidate();
                        }
                    }
                });
                valueAnimator.start();
            }
        }.execute();
    }

    /**
     * Blocks the caller until any earlier show has finished animating in or any earlier hide has
     * removed the view. If the wait is interrupted, nothing is stored or posted.
     */
    public void showLock(Bitmap bitmap, String appName) throws InterruptedException {
        semaphore.acquire();
        Log.v(TAG, "lock: locked");
        currentBitmap = bitmap;
        currentAppName = appName;
        handler.sendEmptyMessage(MSG_SHOW);
    }

    /**
     * Started on each show and ended by the matching hide, so each lock display forms one
     * analytics session.
     */
    protected void startFlurry() {
        if (context != null) {
            FlurryAgent.onStartSession(context);
        }
    }

    protected void stopFlurry() {
        if (context != null) {
            FlurryAgent.onEndSession(context);
        }
    }

    /**
     * Runs on the handler thread after hideLock found the lock shown and kept the permit. The
     * content fades to 0 and grows to 1.5x over 300 ms. The view is made invisible, and after
     * another 300 ms it is removed, its transform is reset and the permit is released. stopFlurry
     * runs whether or not a view exists.
     */
    private void hideLockInternal() {
        if (lockView != null) {
            final int duration = ANIMATION_DISAPPEAR_DURATION;
            AnimatorSet set = new AnimatorSet().setDuration(duration);
            final View animView = lockView.findViewById(R.id.animpart);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A null parent means the view was never attached, so the delayed step does
                    // not try to remove it.
                    final ViewParent parent = lockView.getParent();
                    lockView.setVisibility(View.INVISIBLE);
                    lockView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (parent != null) {
                                try {
                                    windowManager.removeView(lockView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Restores the transform the hide animation left behind, so the
                                // reused view is not kept at alpha 0 and 1.5x scale.
                                animView.setScaleX(1);
                                animView.setScaleY(1);
                                animView.setAlpha(1);
                            }
                            if(adsContainer != null) {
                                // Clears the ad views so an old banner does not stay in the reused
                                // view.
                                adsContainer.removeAllViews();
                            }
                            lockShown = false;
                            semaphore.release();
                            // The permit goes back only after the removal delay, so a caller
                            // waiting in showLock cannot add the view again before the old one has
                            // been removed. lockShown is cleared before the release, so a hideLock
                            // waiting for the permit sees the lock as gone.
                            Log.v(TAG, "hide: unlocked");
                        }
                    }, duration);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set.playTogether(
                    ObjectAnimator.ofFloat(animView, "alpha", 1, 0).setDuration(duration),
                    ObjectAnimator.ofFloat(animView, "scaleX", 1, 1.5f).setDuration(duration),
                    ObjectAnimator.ofFloat(animView, "scaleY", 1, 1.5f).setDuration(duration));
            set.start();
        }

        stopFlurry();
    }

    /**
     * Counts approved unlocks for non-pro users. Starting from 0, the stored counter climbs to 29.
     * On the next unlock, the check 29 >= 29 opens the purchase dialog and resets the counter to
     * 0, so the dialog appears every 30th unlock. Pro users are not counted.
     */
    private void showBuyNowDialog() {
        if (!AppLockApplication.get().isProVersion()) {
            int counter = PrefUtil.getInt(context, Config.PREFERENCE_NAME,
                    context.getString(R.string.pref_key_unlock_counter), 0);
            if (counter >= BUY_NOW_DIALOG_COUNT) {
                Intent intent = new Intent(context, BuyNowDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("tp", BuyNowDialogActivity.Type.AFTER_UNLOCK);
                context.startActivity(intent);
                PrefUtil.saveInt(context, Config.PREFERENCE_NAME,
                        context.getString(R.string.pref_key_unlock_counter), 0);
            } else {
                PrefUtil.saveInt(context, Config.PREFERENCE_NAME,
                        context.getString(R.string.pref_key_unlock_counter), ++counter);
            }
        }
    }

    /**
     * If the lock is not shown, the permit is given back at once, so a redundant hide does not
     * stall the next show. Otherwise the permit stays held until hideLockInternal's delayed
     * release.
     */
    public void hideLock() throws InterruptedException {
        semaphore.acquire();
        Log.v(TAG, "hide: locked");
        if (lockShown) {
            Log.v(TAG, "hide lock");
            handler.sendEmptyMessage(MSG_HIDE);
        } else {
            semaphore.release();
            Log.v(TAG, "hide: unlocked");
        }
    }

    /**
     * Evaluated only in initUI, so the dot reflects the time when the view was created.
     */
    private void showNewAppsIndicator(View rootView) {
        View newAppsIndicator = rootView.findViewById(R.id.ic_red_dot);
        newAppsIndicator.setVisibility(areNewApplicationsExist() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * With no stored click, the default is 0, so the elapsed time is far above three days and the
     * dot shows.
     */
    private boolean areNewApplicationsExist() {
        long lastClickMillis = PrefUtil.getLong(context, R.string.pref_category_main, R.string.pref_key_show_red_dot, 0);
        long currentMillis = System.currentTimeMillis();
        return (currentMillis - lastClickMillis) > SHOW_NEW_APPLICATIONS_INTERVAL;
    }

    /**
     * Inflates a new overlay view, looks up its child views, and creates a new PasswordManager and
     * banner controller for it. Window params are built only the first time.
     */
    private void initUI() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        lockView = LayoutInflater.from(context).inflate(R.layout.layout_pattern_input, null);
        lockPattern = (ViewGroup) lockView.findViewById(R.id.lock_pattern);

        lockView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // right and bottom give the laid-out extent, so a view wider than tall counts as
                // landscape. Equal sides change nothing, and a message is posted only when the
                // stored orientation flips.
                if (right > bottom) {
                    if (currentOrientation != 1) {
                        currentOrientation = 1;
                        handler.sendEmptyMessage(MSG_CHANGE_ORIENTATION_LANDSCAPE);
                    }
                } else if (bottom > right) {
                    if (currentOrientation != 0) {
                        currentOrientation = 0;
                        handler.sendEmptyMessage(MSG_CHANGE_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });

        tvTop = (TextView) lockView.findViewById(R.id.textViewTop);
        btnReset = (Button) lockView.findViewById(R.id.btnReset);

        btnAd = (RelativeLayout) lockView.findViewById(R.id.btn_basket);
        btnAd.setOnClickListener(clickBasketListener);

        containerAppInfo = (LinearLayout) lockView.findViewById(R.id.relativeLayout);
        initDefaultContainerAppInfoParams();

        lockView.findViewById(R.id.ivBasket).setOnClickListener(clickBasketListener);
        showNewAppsIndicator(lockView);

        ivIcon = (ImageView) lockView.findViewById(R.id.imageViewAppIcon);
        tvAppName = (TextView) lockView.findViewById(R.id.tvAppName);

        passwordManager = new PasswordManager(lockView);
        passwordManager.setIconView(ivIcon);
        if (params == null) {
            // A full-screen phone-type overlay placed at the top-left corner. It is not focusable,
            // so it takes no key focus but still receives touches, and it is translucent so the
            // wallpaper can show through.
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 0;
            params.y = 0;

            Rect rect = new Rect();
            windowManager.getDefaultDisplay().getRectSize(rect);
        }

        adsContainer = (FrameLayout) lockView.findViewById(R.id.ads_container);
        adsContainer.setVisibility(View.VISIBLE);
        adBannerController = new AdBannerController(context, adsContainer);
    }

    /**
     * Applies the portrait-style app-info layout used before any orientation message arrives.
     */
    private void initDefaultContainerAppInfoParams() {
        containerAppInfo.setOrientation(LinearLayout.VERTICAL);
        containerAppInfo.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.fun_pattern_info_padding_top_lock_screen), 0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerAppInfo.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        containerAppInfo.setLayoutParams(layoutParams);
        containerAppInfo.invalidate();
    }

    /**
     * Returns true if Wi-Fi, mobile or the active network reports a connection. getNetworkInfo can
     * return null for a network type the device lacks, hence the null checks.
     */
    private boolean hasConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * The basket button shows only when the device is online and the user is not pro.
     */
    private void setBtnAdVisibility() {
        if (btnAd != null) {
            if (hasConnection() && !AppLockApplication.get().isProVersion()) {
                btnAd.setVisibility(View.VISIBLE);
            } else {
                btnAd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called on every show. It starts a new interstitial load, restores the prompt, hides the
     * reset button, applies the hide-path and grid-size settings from preferences, clears old
     * input and installs a new listener. Because the listener is new each time, its error counter
     * starts again at 0 on each show.
     */
    private void initPatternManager() {
        final boolean hidePattern = Settings.isHidePattern(AppLockApplication.get());
        adInterstitialController = new AdInterstitialController(context);
        adInterstitialController.loadInterstitial();
        UIUtils.setTextWithError(tvTop, R.string.msg_enter_pattern, false);
        btnReset.setVisibility(View.GONE);
        passwordManager.setHidePath(hidePattern);
        passwordManager.clearPattern();
        // Input was turned off by the last approval; each show takes input again.
        passwordManager.setEnabled(true);
        passwordManager.setPatternSize(PatternSize.readGridSizeFromPref(AppLockApplication.get()));
        passwordManager.initCheckPattern(new PasswordManager.CheckPatternListener() {
            int checkErrorCounter;

            {
                checkErrorCounter = 0;
            }

            @Override
            public void onError(PasswordManager manager, PasswordManager.ErrorCode errorCode) {
                // Post-increment means the first two wrong patterns, with counter 0 and 1, show
                // the error text. The third and every later one, with counter 2 and up, offer the
                // reset button.
                if (checkErrorCounter++ >= 2) {
                    tvTop.setText(R.string.msg_forgot_pattern);
                    btnReset.setVisibility(View.VISIBLE);
                    // A tap posts MSG_FORGOT to the handler and hides the button again.
                    btnReset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doForgotPassword();
                            btnReset.setVisibility(View.GONE);
                        }
                    });
                    manager.showWrong();
                } else {
                    UIUtils.setTextWithError(tvTop, R.string.msg_error_wrong, true);
                    manager.showWrong();
                }
            }

            @Override
            public void onPatternApproved(PasswordManager manager) {
                // Input is disabled first, so strokes drawn during the hide animation are not
                // checked. hideLock can block this thread until the permit is free.
                manager.setEnabled(false);
                try {
                    hideLock();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                showBuyNowDialog();

                if(adInterstitialController != null) {
                    adInterstitialController.checkAndShowInterstitial();
                }
            }

            @Override
            public void onInputStarted(PasswordManager manager) {
                // A new stroke restores the prompt and hides the reset button, but it does not
                // reset the error counter.
                UIUtils.setTextWithError(tvTop, R.string.msg_enter_pattern, false);
                btnReset.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs once per show until the flag is set. The stored count goes 0 to 9 over ten shows, and
     * on the next show, 9 >= 9 posts the notification, resets the count to 0 and sets the flag.
     * After that, the count stops changing.
     */
    private void checkAndShow5StarNotification() {
        boolean isClickedToNotification = PrefUtil.getBoolean(context, Config.PREFERENCE_NAME,
                "key_stars", false);
        if (!isClickedToNotification) {
            int showNumber = PrefUtil.getInt(AppLockApplication.get(), Config.PREFERENCE_NAME,
                    PREF_STARS_NOTIFICATION_COUNT, 0);

            if (showNumber >= STARS_NOTIFICATION_COUNT) {
                AppLockService.showNotificationAbout5Stars(context);
                showNumber = 0;
                PrefUtil.saveBoolean(context, Config.PREFERENCE_NAME, "key_stars", true);
            } else {
                ++showNumber;
            }

            PrefUtil.saveInt(AppLockApplication.get(), Config.PREFERENCE_NAME, PREF_STARS_NOTIFICATION_COUNT, showNumber);
        }
    }

    /**
     * Posts the request, so the PendingIntent is built and sent on the handler thread.
     */
    private void doForgotPassword() {
        handler.sendEmptyMessage(MSG_FORGOT);
    }

    // Custom background
    private CustomLockScreenInterface wallpaper;

    /**
     * Created lazily on first use and reused for every later show.
     */
    private CustomLockScreenInterface getLockWallpaper() {
        if (wallpaper == null) {
            wallpaper = new CustomLockScreenWallpaper();
        }
        return wallpaper;
    }

    private boolean isLarge() {
        if (!isLarge) {
            isLarge = context.getResources().getBoolean(R.bool.isLarge);
        }
        return isLarge;
    }
}
