package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the body record screen.
 */
public class MKViewPager extends ViewPager {

    public MKViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
