// Stand-in for com.hb.views.PinnedSectionListView (the library is served only under another
// package name). A plain ListView: section rows are not pinned.
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    /**
     * Adapter of a PinnedSectionListView; tells which view types would be pinned.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
