/*
 * A page of the app list: a ListView filled by a CursorLoader over the package view, filtered and
 * sectioned by the values given to the constructor. The loader callbacks swap each new cursor into
 * an AppListCursorAdapter and fade in the empty view when there are no rows. Tapping a row builds
 * a record with the opposite lock value, then shows a toast and vibrates at once. The record is
 * written through the content resolver only after the row's rotate animation ends. dispose
 * destroys this page's loader and is called when the pager removes the page.
 */
package com.telsavan.applocker.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.R;
import com.telsavan.applocker.app.adapter.AppListCursorAdapter;
import com.telsavan.applocker.db.contracts.table.ContractsLocked;
import com.telsavan.applocker.db.contracts.view.ContractsPackageView;
import com.telsavan.applocker.ui.AppLockedView;

import java.util.TreeMap;

public class AppsListView extends RelativeLayout {

    private static final String TAG = "AppsListFragment";

    /**
     * SQL selection for the loader; null loads every row.
     */
    private String filter;
    /**
     * Passed to the adapter as whether to build header rows.
     */
    private boolean selections;
    /**
     * Page position; with 100 added it becomes the loader id, so page 0 uses 100 and page 1 uses
     * 101 in the activity's LoaderManager.
     */
    private int id;
    /**
     * Vibration length in milliseconds when a row becomes locked; unlocking uses the longer 75 ms.
     */
    public static final long VIBRATION_TIME_LOCK = 20;
    public static final long VIBRATION_TIME_UNLOCK = 75;


    View emptyViewContainer;

    public AppsListView(Activity activity, int id, String appsFilter, boolean selections) {
        super(activity);
        this.id = id;
        this.filter = appsFilter;
        this.selections = selections;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.fragment_apps_list, this);
        ListView stickyList = (ListView) findViewById(android.R.id.list);
        emptyViewContainer = findViewById(R.id.empty_view_container);
        stickyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        final Context context = AppLockApplication.get();

        // Starts with no cursor; rows appear when the loader delivers its first result.
        final AppListCursorAdapter adapter =
                new AppListCursorAdapter(context, null, false, stickyList, new TreeMap<Integer, Object>(), selections);

        ((Activity)getContext()).getLoaderManager().initLoader(id+100, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Favourites first, then by title, which AppListCursorAdapter needs in order to
                // count the leading favourites for its headers.
                String sort = "isfavourite desc, title";

                return new CursorLoader(context,
                        ContractsPackageView.CONTENT_URI,
                        null,
                        filter,
                        null,
                        sort
                );
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                adapter.swapCursor(cursor);
                // A null cursor is treated like an empty one and brings up the empty view.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        emptyViewContainer.setVisibility(GONE);
                    } else {
                        showEmptyView();
                    }
                } else {
                    showEmptyView();
                }
            }

            private void showEmptyView() {
                // Fades the empty view from transparent to opaque over 800 ms; the listener makes
                // it visible as the fade starts.
                ObjectAnimator animator = ObjectAnimator.ofFloat(emptyViewContainer, ALPHA, 0, 1);
                animator.setDuration(800);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        emptyViewContainer.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                animator.start();
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // The adapter drops its cursor when the loader resets.
                adapter.swapCursor(null);
            }
        });

        stickyList.setAdapter(adapter);
        stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Object tag = view.getTag();
                // Header rows carry no ViewHolder tag, so clicks on them do nothing.
                if (tag != null) {
                    final AppListCursorAdapter.ViewHolder holder = (AppListCursorAdapter.ViewHolder) tag;
                    final ContentResolver resolver = AppLockApplication.get().getContentResolver();

                    final ContentValues values = new ContentValues();
                    values.put("package", holder.packageName);
                    // The record carries the opposite of the row's current state: a locked row
                    // yields 0 and an unlocked one yields 1.
                    values.put("islocked", (holder.isLocked
                            ? 0
                            : 1));

                    // The toast and vibration use the new state at once; holder.isLocked itself is
                    // not changed here, only in bindItemView.
                    showToast(!holder.isLocked, holder.packageName);

                    // The insert runs in the animation's end callback, so the change is written
                    // only after the rotate finishes.
                    holder.appView.rotateAndRipple(!holder.isLocked, new AppLockedView.RotateListener() {
                        @Override
                        public void animationEnd() {
                            resolver.insert(ContractsLocked.CONTENT_URI, values);
                        }
                    });

                    vibrate(!holder.isLocked
                            ? VIBRATION_TIME_LOCK
                            : VIBRATION_TIME_UNLOCK);


                }
            }
        });
    }

    /**
     * Destroys the loader started in init, under the same id + 100.
     */
    public void dispose() {
        ((Activity)getContext()).getLoaderManager().destroyLoader(id + 100);
    }

    private void vibrate(long time) {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrating needs the android.permission.VIBRATE permission in the app manifest.
        vibrator.vibrate(time);
    }

    /**
     * Formats the app's label and a locked or unlocked word into the msg_app string; a package
     * that cannot be found shows as "(unknown)".
     */
    public void showToast(boolean isLocked, String packageName) {
        Context context = AppLockApplication.get();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        Toast.makeText(context, getContext().getString(R.string.msg_app, applicationName, isLocked
                        ? context.getString(R.string.msg_locked)
                        : context.getString(R.string.msg_unlocked)),
                Toast.LENGTH_SHORT).show();
    }

}
