/*
 * A ListView with swipe-menu rows; in the code shown it adds no behaviour of its own.
 */
package com.evvotix.yoyo.module.diet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list whose rows are SwipeMenuLayouts.
 */
public class SwipeMenuListView extends ListView {

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
