package com.evvotix.yoyo.module.diet.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A list row that holds its content and, behind it, the SwipeMenuView of its actions.
 */
public class SwipeMenuLayout extends FrameLayout {

    public SwipeMenuLayout(Context context) {
        super(context);
    }
}
