/*
 * After the rows are drawn, dispatchDraw finds the header row of the section that the first
 * visible row belongs to. It asks the adapter to build or refill a view for that row, measures and
 * lays it out at the full content width, and draws it at the top of the list. This happens on
 * every frame, and only for adapters that implement PinnedSectionAdapter.
 */
package com.evvotix.yoyo.common.control.pulltorefresh.pinnedsectionlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header row of the section at its top drawn over the rows while they
 * scroll under it.
 */
public class PinnedSectionListView extends ListView {

    /** An adapter whose rows of some view types head a section. */
    public interface PinnedSectionAdapter extends ListAdapter {
        boolean isSectionType(int viewType);
    }

    /**
     * The view last drawn as the pinned header, handed back to getView as its convertView so the
     * adapter can reuse it.
     */
    private View pinnedView;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof PinnedSectionAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionAdapter adapter = (PinnedSectionAdapter) getAdapter();
        // Walks back from the first visible row to the nearest section-type row. For example, with
        // headers at 0 and 5 and row 7 first on screen, the walk stops at 5.
        int section = getFirstVisiblePosition();
        while (section >= 0 && section < adapter.getCount()
                && !adapter.isSectionType(adapter.getItemViewType(section))) {
            section--;
        }
        // When no header lies at or above the first visible row, nothing is pinned.
        if (section < 0 || section >= adapter.getCount()) {
            return;
        }
        pinnedView = adapter.getView(section, pinnedView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The width is fixed to the list's content width, and the height is left unspecified so
        // the header takes its own natural height.
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
        canvas.save();
        // Shifts the drawing inside the list's padding, to where the rows start.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
