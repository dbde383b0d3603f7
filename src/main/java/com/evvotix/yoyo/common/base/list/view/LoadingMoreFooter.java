/*
 * A centred, horizontal spinner plus label, driven by setState and starting in the loading state.
 * Only a tap in the error state reaches the retry listener, and the footer first switches back to
 * loading. The listener's code decides the next state when its request ends.
 */
package com.evvotix.yoyo.common.base.list.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvotix.yoyo.R;

/**
 * The footer row of a paged list: loading, no more, or an error that retries when tapped.
 */
public class LoadingMoreFooter extends LinearLayout implements View.OnClickListener {

    public enum LoadingState { STATE_LOADING, STATE_NOMORE, STATE_ERROR }

    public interface OnRetryListener {
        void onRetry(View v);
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    private LoadingState state = LoadingState.STATE_LOADING;
    private OnRetryListener retryListener;

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
        setState(LoadingState.STATE_LOADING);
    }

    public void setState(LoadingState state) {
        this.state = state;
        // The spinner shows only while loading; no-more and error show the label alone.
        progressBar.setVisibility(state == LoadingState.STATE_LOADING ? VISIBLE : GONE);
        // Any state other than loading or no-more gets the load-error text.
        textView.setText(state == LoadingState.STATE_LOADING ? R.string.feed_loading_more
                : state == LoadingState.STATE_NOMORE ? R.string.feed_no_more : R.string.feed_load_error);
    }

    public void setOnClickLoadErrorListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps while loading or at no-more are ignored. With no listener, an error tap does
        // nothing and the error state stays.
        if (state == LoadingState.STATE_ERROR && retryListener != null) {
            // The state is changed before the callback, so a second tap during the retry falls
            // into the loading case and is ignored.
            setState(LoadingState.STATE_LOADING);
            retryListener.onRetry(v);
        }
    }
}
