package com.evvotix.yoyo.common.universaladapter.recyclerview;

import android.content.Context;

/**
 * A thin line between the rows of a vertical list (the theme's list divider).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
