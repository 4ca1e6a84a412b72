package com.telsavan.applocker.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telsavan.applocker.R;
import com.telsavan.applocker.app.MainActivity;

/**
 * Settings screen in MainActivity's container: holds MyPreferenceFragment, whose pattern actions go
 * to the activity's mediator; back returns to the apps list.
 */
public class SettingContainerFragment extends Fragment implements BackFragment {

    /**
     * The preference actions plus the back key of the settings screen.
     */
    public interface OnSettingFragmentListener extends MyPreferenceFragment.OnPreferenceActionListener {
        void onSettingBackPressed();
    }

    private OnSettingFragmentListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        mListener = ((MainActivity) activity).getMediator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout rootView = new FrameLayout(getActivity());
        rootView.setId(R.id.settings_container);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyPreferenceFragment preferenceFragment = new MyPreferenceFragment();
        preferenceFragment.setOnPreferenceActionListener(mListener);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.settings_container, preferenceFragment).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        // The pattern flows leave their arrow on the toolbar: the burger and the drawer toggle come
        // back, and the drawer stays open to a swipe as onGoToSetting leaves it.
        activity.initSupportActionBar();
        activity.initDrawer();
        activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        activity.selectSettingItemDrawer();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(getString(R.string.item_drawer_title_settings));
        }
    }

    /**
     * Always consumed: back leads to the apps list, not out of the activity.
     */
    @Override
    public boolean onBackPressed() {
        mListener.onSettingBackPressed();
        return false;
    }
}
