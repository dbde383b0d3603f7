/*
 * Detects pull gestures around a scrolling child view that the subclass creates.
 * dispatchTouchEvent records where a touch went down and, on each move, compares the drag distance
 * with four touch slops. When the drag passes that distance toward a side the mode allows, and the
 * subclass reports the view is at that edge, refresh() marks a refresh as running and calls the
 * registered listener. No further refresh fires until onRefreshComplete() clears the flag. Touch
 * events are always passed on, so the child keeps scrolling as usual.
 */
package com.evvotix.yoyo.common.control.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps a scrolling view: dragging down while it shows its start, or up while it shows its end,
 * asks the listener to refresh from that side until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The sides that a pull may refresh from. */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    /**
     * The drag in pixels needed to trigger a refresh: four times the platform's scaled touch slop,
     * so that ordinary scroll jitter does not count.
     */
    private final int pullDistance;
    /**
     * The sides that may trigger a refresh. DISABLED allows neither, because allowsStart and
     * allowsEnd both return false for it.
     */
    private Mode mode = Mode.PULL_FROM_START;
    /**
     * Set when a refresh starts and left unchanged after it ends, so listeners can ask which side
     * triggered it.
     */
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    /**
     * True from a triggered refresh until onRefreshComplete(). While it is set, moves are not
     * checked, so one long drag fires at most one refresh.
     */
    private boolean refreshing;
    /**
     * The Y of the last ACTION_DOWN. Drags are measured from this point, not from the previous
     * move.
     */
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The subclass's factory runs inside this constructor, before the subclass's own fields
        // are initialised, so createRefreshableView must not rely on them.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** The labels of the pull indicator: kept for the side being pulled. */
    public static class LoadingLayoutProxy {
        public CharSequence pullLabel, releaseLabel, refreshingLabel, lastUpdatedLabel;

        public void setPullLabel(CharSequence label) {
            pullLabel = label;
        }

        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }

        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
        }
    }

    private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** The side of the refresh under way, or of the last one. */
    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
    }

    /**
     * The refreshing side must call this when loading ends, or no later pull will trigger a
     * refresh.
     */
    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing) {
            // A positive dy means the finger moved down from where it went down. For example, with
            // a touch slop of 8 px, a dy above 32 pulls from the start and one below -32 pulls
            // from the end.
            float dy = event.getY() - downY;
            if (dy > pullDistance && mode.allowsStart() && isReadyForPullStart()) {
                refresh(Mode.PULL_FROM_START);
            } else if (dy < -pullDistance && mode.allowsEnd() && isReadyForPullEnd()) {
                refresh(Mode.PULL_FROM_END);
            }
        }
        // The event always goes on to normal dispatch, so the child still scrolls and receives
        // clicks, and the pull only adds the refresh call.
        return super.dispatchTouchEvent(event);
    }

    private void refresh(Mode from) {
        // The flag is set before calling out, so a listener that finishes synchronously and calls
        // onRefreshComplete() leaves it cleared.
        refreshing = true;
        currentMode = from;
        // A plain OnRefreshListener takes precedence: if both kinds are set, only this one is
        // called, for either side. Otherwise OnRefreshListener2 gets the callback for the side
        // that was pulled.
        if (listener != null) {
            listener.onRefresh(this);
        } else if (listener2 != null && from == Mode.PULL_FROM_START) {
            listener2.onPullDownToRefresh(this);
        } else if (listener2 != null) {
            listener2.onPullUpToRefresh(this);
        }
    }
}
