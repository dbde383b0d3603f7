/*
 * Passes every size change of this FrameLayout to one optional listener after the framework has
 * recorded the new size.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout that forwards its size changes to a listener.
 */
public class KeyboardRelativeLayout extends FrameLayout {
    private SizeChangeListener sizeChangedListener;

    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On the first layout after attach, the old sizes arrive as 0.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }

    /**
     * Setting a new listener replaces the previous one; passing null stops forwarding.
     */
    public void setOnSizeChanged(SizeChangeListener listener) {
        sizeChangedListener = listener;
    }

    public interface SizeChangeListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }
}
