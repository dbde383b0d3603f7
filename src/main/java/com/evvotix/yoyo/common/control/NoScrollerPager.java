/*
 * A ViewPager whose swipe paging depends on one flag, while setCurrentItem still changes pages as
 * usual.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollerPager extends ViewPager {

	/**
	 * While true, which is the default, both touch methods return false, so swipes neither page
	 * nor get intercepted; false restores ViewPager touch handling.
	 */
	private boolean isCanScroll = true;

	public NoScrollerPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NoScrollerPager(Context context)
	{
		super(context);
	}

	public void setScroll(boolean canScroll)
	{
		isCanScroll = canScroll;
	}

	@Override
	public void scrollTo(int x, int y)
	{
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isCanScroll)
			return false;
		else
			return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isCanScroll)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll)
	{
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item)
	{
		super.setCurrentItem(item);
	}

}
