/*
 * Adds a horizontal scroll-direction check to the bridge web view.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;

import com.evvotix.yoyo.module.hybrid.BridgeWebView;

class MKWebView extends BridgeWebView {

	public MKWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MKWebView(Context context)
	{
		super(context);
	}

	public boolean canScrollTowards(int direction) {
		int offset = computeHorizontalScrollOffset();
		// range is the content width minus the visible width, and zero means there is nothing to
		// scroll. Forward scrolling stops one pixel early: with range 500, offset 499 already
		// returns false.
		int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		if (range == 0) return false;
		if (direction < 0) {
			return offset > 0;
		} else {
			return offset < range - 1;
		}
	}
}
