/*
 * Keeps the pull-to-refresh list behaviour but builds its child as a PinnedSectionListView, which
 * draws the current section's header over the top of the list.
 */
package com.evvotix.yoyo.common.control.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evvotix.yoyo.common.control.pulltorefresh.pinnedsectionlistview.PinnedSectionListView;

/**
 * A PullToRefreshListView whose list pins its section headers.
 */
public class PullToRefreshPinnedSectionListView extends PullToRefreshListView {

    public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new PinnedSectionListView(context, attrs);
        // The base constructor calls this override, so the pinned list is what
        // getRefreshableView() returns. The id is set just as in the parent class.
        list.setId(android.R.id.list);
        return list;
    }
}
