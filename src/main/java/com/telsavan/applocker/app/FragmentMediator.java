/*
 * Routes MainActivity's single container between screens. Most navigation replaces R.id.container
 * with an AppListContainerFragment whose "ACTION" argument picks what it shows, while settings
 * gets SettingContainerFragment and an unlocked drawer. It receives callbacks from the lock and
 * settings fragments. handleActivityOnResume shows password creation on first run or a password
 * check otherwise, unless notHandleNextResume has set a one-shot flag that skips it once;
 * goToCreatePass relies on that flag so the creation screen is not replaced. The forgot-pattern
 * path confirms the first Google account's credentials and, on success, opens password creation.
 */
package com.telsavan.applocker.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;

import com.telsavan.applocker.R;
import com.telsavan.applocker.app.fragment.AppListContainerFragment;
import com.telsavan.applocker.app.fragment.LockViewContainerHandler;
import com.telsavan.applocker.app.fragment.SettingContainerFragment;
import com.telsavan.applocker.app.util.PrefUtil;
import com.telsavan.applocker.common.PatternSize;
import com.telsavan.applocker.ui.view.sidebar.DrawerUtils;

import java.io.IOException;

public class FragmentMediator implements LockViewContainerHandler.LockFragmentListener, SettingContainerFragment.OnSettingFragmentListener {
    public static final String ACTION_KEY_APPLICATIONS_LIST = "show_apps_list";
    /**
     * One-shot flag: set by notHandleNextResume and cleared by the next handleActivityOnResume
     * call, which then leaves the current screen alone.
     */
    private boolean notHandleResume = false;

    private MainActivity activity;

    public FragmentMediator(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void migrateToNewPatternSize(PatternSize patternSize) {
        Bundle bundle = new Bundle();
        bundle.putString("ACTION", "ACTION_MIGRATE_NEW_SIZE");
        bundle.putInt("size", patternSize.ordinal());
        // commitAllowingStateLoss lets the swap happen even after the activity has saved its
        // state, for example from an account callback, at the cost of the change being lost if
        // that saved state is restored.
        activity.getFragmentManager().beginTransaction().replace(
                R.id.container,
                AppListContainerFragment.newInstance(bundle)).commitAllowingStateLoss();

    }

    @Override
    public void onChangePattern() {
        switchFragment("ACTION_CHANGE_PASSWORD");
    }

    public void switchFragment(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("ACTION", action);
        activity.getFragmentManager().beginTransaction().replace(
                R.id.container,
                AppListContainerFragment.newInstance(bundle)).commitAllowingStateLoss();
    }

    public void notHandleNextResume() {
        notHandleResume = true;
    }

    public void goToCreatePass() {
        notHandleNextResume();
        switchFragment("ACTION_CREATE_PASSWORD");
    }

    @Override
    public void onGoToSetting() {
        activity.getFragmentManager().beginTransaction().replace(
                R.id.container,
                new SettingContainerFragment()).commitAllowingStateLoss();
        // The drawer is unlocked for settings so it can be opened there.
        activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void handleActivityOnResume() {
        if (notHandleResume) {
            notHandleResume = false;
        } else {
            // The first-run preference defaults to true, so a missing value counts as first run
            // and leads to password creation.
            boolean isFirstStart = PrefUtil.getBoolean(R.string.pref_category_main, R.string.pref_key_first_run, true);
            // A previous settings item selects the settings variant of the password check.
            String passwordAction = activity.getPreviousSelectedItem() == DrawerUtils.DRAWER_ITEM_VIEW_ID_SETTINGS ? "ACTION_CHECK_PASSWORD_FROM_SETTINGS" : "ACTION_CHECK_PASSWORD";
            switchFragment(isFirstStart ? "ACTION_CREATE_PASSWORD" : passwordAction);
        }
    }

    @Override
    public void onGoToForgotPattern() {
        forgetPassword();
    }

    @Override
    public void onSettingBackPressed() {
        onGoToAppsList();
    }

    @Override
    public void onGoToAppsList() {
        switchFragment(FragmentMediator.ACTION_KEY_APPLICATIONS_LIST);
    }

    public void forgetPassword() {
        final AccountManager manager = AccountManager.get(activity);
        // Only Google accounts are requested; with none, the method does nothing and the user
        // stays on the current screen.
        Account[] accounts = manager.getAccountsByType("com.google");

        if (accounts.length > 0) {
            Account acc = accounts[0];
            // The system asks the user to confirm the first account's password, and the callback
            // is posted through a Handler bound to the calling thread's looper.
            manager.confirmCredentials(acc, null, activity, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        if (future.isDone()) {
                            // KEY_BOOLEAN_RESULT is true only when the credentials were confirmed;
                            // false leaves the screen unchanged.
                            boolean correctPass = future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);

                            if (correctPass) {
                                goToCreatePass();
                            }
                        }
                    } catch (OperationCanceledException e) {
                        // Cancellation and account errors are only printed, leaving the current
                        // screen as it was.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                    }
                }
            }, new Handler());
        }
    }

}
