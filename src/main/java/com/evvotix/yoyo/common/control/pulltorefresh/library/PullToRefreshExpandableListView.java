/*
 * Wraps an ExpandableListView in the pull-to-refresh base view, with pulls fixed to vertical. The
 * base class calls createRefreshableView to build the inner list, and the subclass it builds
 * depends on the API level. On API 9 and later, overScrollBy also passes every over-scroll to
 * OverScrollHelper along with this wrapper. Both inner classes send setEmptyView to the wrapper
 * and use setEmptyViewInternal to reach the real list method, so the wrapper controls where the
 * empty view goes.
 */
package com.evvotix.yoyo.common.control.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.evvotix.yoyo.common.control.pulltorefresh.library.internal.EmptyViewSupport;

/**
 *可下拉刷新的ExpandableListView控件
 */
public class PullToRefreshExpandableListView extends
	PullToRefreshAdapterViewBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
	super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public PullToRefreshExpandableListView(Context context, Mode mode) {
	super(context, mode);
    }

    public PullToRefreshExpandableListView(Context context, Mode mode,
	    AnimationStyle style) {
	super(context, mode, style);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
	// It is final, so subclasses cannot change the pull direction.
	return Orientation.VERTICAL;
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context,
	    AttributeSet attrs) {
	ExpandableListView lv;

	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	    lv = new GingerbreadExpandableListView(context, attrs);
	} else {
	    lv = new PreGingerbreadExpandableListView(context, attrs);
	}

	// Gives the inner list the framework list id, which ExpandableListActivity expects.
	lv.setId(android.R.id.list);
	return lv;
    }

    @TargetApi(9)
    final class GingerbreadExpandableListView extends
    	PreGingerbreadExpandableListView {

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
		int scrollY, int scrollRangeX, int scrollRangeY,
		int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
	    // super runs first, so normal over-scroll behaviour and its return value are kept; the
	    // helper is then called with the same deltas and positions.
	    final boolean returnValue = super.overScrollBy(deltaX, deltaY,
		    scrollX, scrollY, scrollRangeX, scrollRangeY,
		    maxOverScrollX, maxOverScrollY, isTouchEvent);

	    OverScrollHelper.overScrollBy(
		    PullToRefreshExpandableListView.this, deltaX, scrollX, deltaY,
		    scrollY, isTouchEvent);

	    return returnValue;
	}

	public GingerbreadExpandableListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
    }

    class PreGingerbreadExpandableListView extends ExpandableListView implements
	    EmptyViewSupport {

	@Override
	public void setEmptyView(View emptyView) {
	    // Calls made directly on the inner list are redirected to the wrapper.
	    PullToRefreshExpandableListView.this.setEmptyView(emptyView);
	}

	@Override
	public void setEmptyViewInternal(View emptyView) {
	    // Reaches the real AdapterView method without looping back through the override above.
	    super.setEmptyView(emptyView);
	}

	public PreGingerbreadExpandableListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
    }
}
