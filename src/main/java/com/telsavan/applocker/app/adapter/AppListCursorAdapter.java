/*
 * Feeds app rows from a cursor into a list and groups them under at most two header rows.
 * buildSections counts the favourite rows at the front of the cursor and sets a "recommended"
 * header before them and an "all" header after them. AppsListView sorts favourites first so that
 * this count works. Each item row carries a ViewHolder tag that bindItemView fills with the
 * package name and lock flag. The click handler in AppsListView reads that tag back to toggle the
 * lock.
 */
package com.telsavan.applocker.app.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.telsavan.applocker.R;
import com.telsavan.applocker.db.CursorUtils;
import com.telsavan.applocker.ui.AppLockedView;
import com.twotoasters.sectioncursoradapter.SectionCursorAdapter;

import java.util.SortedMap;
import java.util.TreeMap;

public class AppListCursorAdapter extends SectionCursorAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private static final String TAG = "AppListCursorAdapter";
    private AbsListView absListView;

    /**
     * When false, buildSections returns an empty map, so the list shows no header rows;
     * AppsListView passes the page's selection flag here.
     */
    boolean needToBuildSections = true;

    public AppListCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    public AppListCursorAdapter(Context context, Cursor c, boolean autoRequery, AbsListView absListView, SortedMap<Integer, Object> indexes) {
        super(context, c, autoRequery, indexes);
        this.absListView = absListView;
    }

    public AppListCursorAdapter(Context context, Cursor c, boolean autoRequery, AbsListView absListView, SortedMap<Integer, Object> indexes, boolean needToBuildSections) {
        this(context, c, autoRequery, absListView, indexes);
        this.needToBuildSections = needToBuildSections;
    }

    @Override
    protected SortedMap<Integer, Object> buildSections(Cursor cursor) {
        SortedMap<Integer, Object> sections = new TreeMap<Integer, Object>();
        if (needToBuildSections) {
            int count = 0;
            // count the leading favourite rows
            if (!CursorUtils.isEmpty(cursor)) {
                // Stops at the first row whose isfavourite is 0, so only favourites that come
                // before every other row are counted; this relies on the "isfavourite desc" sort
                // order.
                while (!cursor.isAfterLast()) {
                    int isFavourite = cursor.getInt(cursor.getColumnIndex("isfavourite"));
                    if (isFavourite == 0) {
                        break;
                    }
                    count++;
                    cursor.moveToNext();
                }
            }
            CursorUtils.isEmpty(cursor);
            // The recommended header is added only when at least one favourite leads the list.
            if (count > 0) {
                sections.put(0, mContext.getString(R.string.header_label_recommended_lock));
            }
            // Header keys are list positions that include earlier headers: with 3 favourites the
            // map already holds the recommended header at 0, so size() is 1 and the all header
            // goes to 1 + 3 = 4; with no favourites it goes to 0.
            sections.put(sections.size() + count, mContext.getString(R.string.header_label_all));
        }
        return sections;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // No header view type stays pinned at the top while scrolling.
        return false;
    }

    @Override
    protected Object getSectionFromCursor(Cursor cursor) {
        // Returns no section for any row; the sections come only from the buildSections override
        // above.
        return null;
    }

    @Override
    protected View newSectionView(Context context, Object section, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_header, parent, false);
    }

    @Override
    protected void bindSectionView(View view, Context context, int position, Object section) {
        TextView textView = (TextView) view.findViewById(R.id.text);
        // The cast holds because buildSections stores only string resources as section values.
        textView.setText((String) section);
    }

    @Override
    protected View newItemView(Context context, Cursor cursor, ViewGroup parent) {
        AppListCursorAdapter.ViewHolder holder = new AppListCursorAdapter.ViewHolder();
        View res = LayoutInflater.from(context).inflate(R.layout.item_lock_view, parent, false);
        holder.appView = (AppLockedView) res.findViewById(R.id.view);
        // The holder is stored as the row's tag so bindItemView and the list's click handler can
        // reach it without looking the views up again.
        res.setTag(holder);
        return res;
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        Object tag = view.getTag();
        if (tag != null) {
            ViewHolder holder = (ViewHolder) tag;
            holder.appView.setText(cursor.getString(cursor.getColumnIndex("title")));
            holder.packageName = cursor.getString(cursor.getColumnIndex("package"));

            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            // An uninstalled package throws NameNotFoundException; the row then shows the default
            // icon, not the one a recycled row had.
            try {
                applicationInfo = packageManager.getApplicationInfo(holder.packageName, 0);
                holder.appView.getAppIcon().setImageDrawable(applicationInfo.loadIcon(packageManager));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                holder.appView.getAppIcon().setImageDrawable(packageManager.getDefaultActivityIcon());
            }

            int locked = cursor.getInt(cursor.getColumnIndex("islocked"));
            // Only the value 1 counts as locked; any other value shows the row unlocked.
            holder.isLocked = locked == 1;
            holder.appView.setChecked(holder.isLocked);
        }
    }

    /**
     * Per-row state: isLocked and packageName mirror the cursor row last bound to the view, and a
     * click uses them to build the toggled lock record.
     */
    public static class ViewHolder {
        public AppLockedView appView;
        public boolean isLocked;
        public String packageName;
    }

}
