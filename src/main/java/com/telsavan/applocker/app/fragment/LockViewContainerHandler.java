/*
 * Drives the pattern-lock screen inside a host view. It binds the lock widgets, then, each time
 * the owner fragment resumes, picks a flow from an action string and runs it through
 * PasswordManager. Checking and creating are the two building blocks: change runs a check and then
 * a create, and migrate does the same but switches the grid size between them and stores the new
 * size only after the create succeeds. Results go out through OperationListener callbacks that end
 * in LockFragmentListener navigation. init must run before onOwnerFragmentResume, because the
 * flows use passwordManager and the bound views without null checks.
 */
package com.telsavan.applocker.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.R;
import com.telsavan.applocker.analytics.EventSender;
import com.telsavan.applocker.app.util.PasswordManager;
import com.telsavan.applocker.app.util.PrefUtil;
import com.telsavan.applocker.app.util.UIUtils;
import com.telsavan.applocker.common.PatternSize;
import com.telsavan.applocker.util.Settings;

public class LockViewContainerHandler {
    public static final String ACTION = "ACTION";

    public static final String ACTION_FORGOT_PASSWORD = "ACTION_FORGOT_PASSWORD";
    public static final String ACTION_CHANGE_PASSWORD = "ACTION_CHANGE_PASSWORD";
    public static final String ACTION_MIGRATE_NEW_SIZE = "ACTION_MIGRATE_NEW_SIZE";
    public static final String ACTION_CREATE_PASSWORD = "ACTION_CREATE_PASSWORD";
    public static final String ACTION_CHECK_PASSWORD = "ACTION_CHECK_PASSWORD";
    public static final String ACTION_CHECK_PASSWORD_FROM_SETTINGS = "ACTION_CHECK_PASSWORD_FROM_SETTINGS";
    private static final String TAG = "LockerViewWrapper";
    private ActionBarActivity actionBarActivity;
    /**
     * Action from the last onOwnerFragmentResume call; isActionFromSetting reads it, and through
     * that so does back handling.
     */
    private String currentAction;
    private EventSender eventSender;

    /**
     * No-op OperationListener, so callers override only onSuccess; onCancel is never invoked by the
     * flows in this class.
     */
    public static class BasicOperationListener implements OperationListener {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Completion callback for the check, create, change and migrate flows; of its two methods only
     * onSuccess is called by them.
     */
    public interface OperationListener {
        void onSuccess();

        void onCancel();
    }

    /**
     * Navigation requests. onGoToForgotPattern comes from the reset button or the forgot action,
     * onGoToAppsList after a create or plain check succeeds, and onGoToSetting after flows started
     * from settings or on a back press during them.
     */
    public interface LockFragmentListener {
        void onGoToForgotPattern();

        void onGoToAppsList();

        void onGoToSetting();
    }

    private PasswordManager passwordManager;
    private Button btnConfirm;
    private Button btnReset;
    private TextView textViewTop;
    private View buttonContainer;
    private Button btnClear;
    private LockFragmentListener mListener;
    private View appBar;
    private View rootView;

    private ActionBar actionBar;

    /**
     * The listener must not be null: the reset button, back handling and goToAppsActivity call it
     * without a check.
     */
    public LockViewContainerHandler(LockFragmentListener listener) {
        this.mListener = listener;
        eventSender = EventSender.getInstance();
        eventSender.setCategory("Application");
    }


    /**
     * Binds the widgets and builds a new PasswordManager on rootView, so calling it again replaces
     * both. actionBar stays null when actionBarActivity is null, which makes every action bar step
     * a no-op.
     */
    public void init(View rootView, ActionBarActivity actionBarActivity) {
        this.rootView = rootView;
        passwordManager = new PasswordManager(rootView);
        this.actionBarActivity = actionBarActivity;

        if (actionBarActivity != null) {
            actionBar = actionBarActivity.getSupportActionBar();
        }

        btnConfirm = (Button) rootView.findViewById(R.id.btnRight);
        textViewTop = (TextView) rootView.findViewById(R.id.textViewTop);
        buttonContainer = rootView.findViewById(R.id.button_container);
        btnClear = (Button) rootView.findViewById(R.id.btnLeft);

        // Clear wipes the whole entry and greys out Confirm, since nothing is left to confirm.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordManager != null) {
                    passwordManager.clearAll();
                    disableConfirm();
                }
            }
        });

        btnReset = (Button) rootView.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGoToForgotPattern();
            }
        });

        appBar = rootView.findViewById(R.id.apps_bar);
    }

    /**
     * Click handler for the toolbar arrow set by showChangePasswordToolBar. It ignores the result
     * of doOnBackPressed, so outside settings flows the tap does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doOnBackPressed();
        }
    };

    /**
     * Returns true to let the caller perform its normal back action. For actions that came from
     * settings it asks the listener to go to settings and returns false instead: after
     * ACTION_CHANGE_PASSWORD the result is false, after ACTION_CHECK_PASSWORD it is true.
     */
    public boolean doOnBackPressed() {
        boolean back = true;
        if (isActionFromSetting()) {
            mListener.onGoToSetting();
            back = false;
        }
        return back;
    }

    public boolean isActionFromSetting() {
        return ACTION_CHANGE_PASSWORD.equals(currentAction) || ACTION_CHECK_PASSWORD_FROM_SETTINGS.equals(currentAction) || ACTION_MIGRATE_NEW_SIZE.equals(currentAction);
    }


    /**
     * The checks are separate ifs, not else-ifs, but each compares against a distinct constant, so
     * at most one flow starts. An unknown or null action only records currentAction.
     */
    public void onOwnerFragmentResume(String action, final Bundle arguments) {
        currentAction = action;
        Context applicationContext = AppLockApplication.get();
        // The hide-pattern setting applies only to the two check actions; create, change and
        // migrate set the path visible so the user sees the pattern being drawn.
        boolean hidePattern = Settings.isHidePattern(applicationContext);
        if (ACTION_FORGOT_PASSWORD.equals(action)) {
            mListener.onGoToForgotPattern();
        }
        if (ACTION_CHANGE_PASSWORD.equals(action)) {
            showActionBar();
            passwordManager.setHidePath(false);
            changePattern(new BasicOperationListener() {
                @Override
                public void onSuccess() {
                    if (mListener != null) {
                        mListener.onGoToSetting();
                    }
                }
            });
        }

        if (ACTION_CREATE_PASSWORD.equals(action)) {
            hideActionBar();
            passwordManager.setHidePath(false);
            createPattern(new BasicOperationListener() {
                @Override
                public void onSuccess() {
                    goToAppsActivity();
                }

            });

        }

        if (ACTION_CHECK_PASSWORD.equals(action)) {
            hideActionBar();
            passwordManager.setHidePath(hidePattern);
            checkPattern(new BasicOperationListener() {
                @Override
                public void onSuccess() {
                    goToAppsActivity();
                }
            });
        }

        if (ACTION_CHECK_PASSWORD_FROM_SETTINGS.equals(action)) {
            hideActionBar();
            passwordManager.setHidePath(hidePattern);
            checkPattern(new BasicOperationListener() {
                @Override
                public void onSuccess() {
                    if (mListener != null) {
                        mListener.onGoToSetting();
                    }
                }
            });
        }

        if (ACTION_MIGRATE_NEW_SIZE.equals(action)) {
            showActionBar();
            passwordManager.setHidePath(false);
            // With null arguments no migration starts; only the action bar is shown. Bundle.getInt
            // returns 0 for a missing "size", which picks the first PatternSize, and a value
            // outside the enum's range throws ArrayIndexOutOfBoundsException.
            if (arguments != null) {
                int val = arguments.getInt("size");
                final PatternSize patternSize = PatternSize.values()[val];
                Log.v(TAG,"migratePattern to " + patternSize);
                migratePattern(patternSize, new BasicOperationListener() {
                    @Override
                    public void onSuccess() {
                        if (mListener != null) {
                            mListener.onGoToSetting();
                        }
                    }
                });
            }
        }

    }

    private void hideActionBar() {
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void showActionBar() {
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Two-stage creation. The first drawing enables Confirm; pressing it sets confirmed, clears
     * the grid and asks for the pattern again, and onPatternApproved saves only once confirmed is
     * true. Any error resets confirmed, which puts the user back at the first stage.
     */
    private void createPattern(final OperationListener listener) {
        UIUtils.setTextWithError(textViewTop, R.string.msg_create_pattern, false);
        disableConfirm();
        passwordManager.clearPattern();
        passwordManager.initCreatePattern(new PasswordManager.CreatePatternListener() {
            boolean confirmed = false;

            @Override
            public void onFirstPatternReceived(final PasswordManager manager) {
                enableConfirm();
                // A new click handler is set on each first drawing; setOnClickListener replaces
                // the previous one, so only one is active.
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmed = true;
                        disableConfirm();
                        manager.clearPattern();
                        UIUtils.setTextWithError(textViewTop, R.string.msg_draw_again_pattern, false);
                    }
                });
                UIUtils.setTextWithError(textViewTop, R.string.msg_confirm_pattern, false);
            }

            @Override
            public void onError(PasswordManager manager, PasswordManager.ErrorCode errorCode) {
                disableConfirm();
                confirmed = false;
                manager.showWrong();

                // For error codes other than these two, the text stays as it was and the only
                // feedback is the showWrong call above.
                switch (errorCode) {
                    case INVALID_PASS_LENGTH:
                        UIUtils.setTextWithError(textViewTop, R.string.msg_error_wrong_length, true);
                        break;
                    case INVALID_PASS:
                        UIUtils.setTextWithError(textViewTop, R.string.msg_error_wrong_confirm, true);
                        break;
                }
            }

            @Override
            public void onPatternApproved(PasswordManager manager) {
                UIUtils.setTextWithError(textViewTop, R.string.msg_confirm_pattern, false);
                // Approvals that arrive before Confirm was pressed are ignored. After confirmation
                // it saves the password, clears the first-run and tutorial flags, then reports
                // success.
                if (confirmed) {
                    savePassword(manager);
                    PrefUtil.saveBoolean(
                            rootView.getContext(),
                            "tutorial_category",
                            "need_to_show_tutorial",
                            false);

                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onInputStarted(PasswordManager manager) {
                disableConfirm();
                UIUtils.setTextWithError(textViewTop, R.string.msg_create_pattern, false);
                // Before confirmation a new drawing discards the earlier one, so the first pattern
                // can be redrawn freely. After confirmation the manager is left as it is for the
                // repeat drawing.
                if (!confirmed) {
                    passwordManager.clearPattern();
                } else {
                    UIUtils.setTextWithError(textViewTop, R.string.msg_create_pattern, false);
                }
            }
        });
    }

    private void disableConfirm() {
        if (btnConfirm != null) {
            btnConfirm.setEnabled(false);
        }
    }

    private void enableConfirm() {
        if (btnConfirm != null) {
            btnConfirm.setEnabled(true);
        }
    }

    /**
     * The first-run flag is cleared only after the manager has stored a password.
     */
    private void savePassword(PasswordManager manager) {
        manager.savePassword();
        PrefUtil.saveBoolean(R.string.pref_category_main, R.string.pref_key_first_run, false);
    }

    private void hideResetButton() {
        if (btnReset != null) {
            btnReset.setVisibility(View.GONE);
        }
    }

    private void showResetButton() {
        if (btnReset != null) {
            btnReset.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The check uses the grid size read from preferences, that is, the old size. Only after it
     * passes is the grid set to the new size for the create step. The new size is written to
     * preferences only when the create succeeds, so leaving midway keeps the old size stored.
     */
    private void migratePattern(final PatternSize patternSize, final OperationListener listener) {
        showChangePasswordToolBar();
        hideAppsIconsBarView();
        checkPattern(new BasicOperationListener() {
            @Override
            public void onSuccess() {
                passwordManager.clearPattern();
                buttonContainer.setVisibility(View.VISIBLE);
                passwordManager.setPatternSize(patternSize.getGridSize());
                createPattern(new BasicOperationListener() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        patternSize.saveToPref(AppLockApplication.get());
                        listener.onSuccess();
                    }
                });
            }
        });
    }

    /**
     * Same check-then-create sequence as migratePattern, but the grid keeps the size stored in
     * preferences.
     */
    private void changePattern(final OperationListener listener) {
        showChangePasswordToolBar();
        hideAppsIconsBarView();
        checkPattern(new BasicOperationListener() {
            @Override
            public void onSuccess() {
                passwordManager.clearPattern();
                buttonContainer.setVisibility(View.VISIBLE);
                createPattern(new BasicOperationListener() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        listener.onSuccess();
                    }
                });
            }
        });
    }

    private void hideAppsIconsBarView() {
        if (appBar != null) {
            appBar.setVisibility(View.GONE);
        }
    }

    private void goToAppsActivity() {
        mListener.onGoToAppsList();
    }

    /**
     * Shows the up arrow and the change-password title, and routes the navigation click through
     * doOnBackPressed. The actionBarActivity dereference is reached only when actionBar is
     * non-null, which init allows only with a non-null activity.
     */
    private void showChangePasswordToolBar() {
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(actionBarActivity.getResources().getDrawable(R.drawable.ic_arrow));
            actionBar.setTitle(R.string.label_change_password);
            Toolbar toolbar = (Toolbar) actionBarActivity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setNavigationOnClickListener(onClickListener);
            }
            actionBar.show();
        }
    }

    /**
     * Hides the confirm row and the reset button and loads the stored grid size before starting.
     * With no Confirm button the check ends as soon as the manager approves a pattern.
     */
    private void checkPattern(final OperationListener listener) {
        buttonContainer.setVisibility(View.GONE);
        disableConfirm();
        UIUtils.setTextWithError(textViewTop, R.string.msg_enter_pattern, false);
        hideResetButton();
        UIUtils.setTextWithError(textViewTop, R.string.msg_enter_pattern, false);
        passwordManager.setPatternSize(PatternSize.readGridSizeFromPref(AppLockApplication.get()));
        passwordManager.initCheckPattern(new PasswordManager.CheckPatternListener() {
            // Counts wrong attempts for this check only; every checkPattern call creates a new
            // listener whose count starts at 0.
            int checkErrorCounter = 0;

            @Override
            public void onError(PasswordManager manager, PasswordManager.ErrorCode errorCode) {

                // The post-increment compares the old value. Attempts 1 and 2 (count 0 and 1) show
                // the wrong-pattern message; attempt 3 onward (count 2 or more) shows the
                // forgot-pattern text and the reset button.
                if (checkErrorCounter++ >= 2) {
                    textViewTop.setText(R.string.msg_forgot_pattern);
                    showResetButton();
                    btnReset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onGoToForgotPattern();
                        }
                    });
                    manager.showWrong();
                } else {
                    UIUtils.setTextWithError(textViewTop, R.string.msg_error_wrong, true);
                    manager.showWrong();
                }
            }

            @Override
            public void onPatternApproved(PasswordManager manager) {
                // The grid is cleared before success is reported, so a follow-up createPattern
                // starts on an empty grid.
                manager.clearPattern();
                listener.onSuccess();
            }

            @Override
            public void onInputStarted(PasswordManager manager) {
                // Starting a new drawing restores the prompt and hides the reset button until the
                // next third-or-later error.
                UIUtils.setTextWithError(textViewTop, R.string.msg_enter_pattern, false);
                hideResetButton();
            }
        });
    }
}
