/*
 * Wraps the control_loading layout as a reusable loading indicator with a tip line.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.yoyo.R;

public class Loading extends LinearLayout {
    private View loadingView;
    private TextView tipText;

    public Loading(Context context) {
        super(context);
        initView(context);
    }

    public Loading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this once to inflate the layout into this view and cache the
     * indicator and tip views; the other methods need these fields set.
     */
    public void initView(Context context) {
        inflate(context, R.layout.control_loading, this);
        loadingView = findViewById(R.id.control_loading);
        tipText = (TextView) findViewById(R.id.control_loading_tip);
    }

    /**
     * Only the inner indicator view is hidden; this layout itself stays visible.
     */
    public void hide() {
        loadingView.setVisibility(GONE);
    }

    public void show() {
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * Returns this, so a call such as setTip(text).show() can be chained.
     */
    public Loading setTip(String tip) {
        tipText.setText(tip);
        return this;
    }

    public Loading setTip(int resId) {
        tipText.setText(resId);
        return this;
    }
}
