package com.evvotix.yoyo.module.diet.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions a swiped list row reveals, in order; SwipeMenuView lays them out.
 */
public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public SwipeMenu(Context context, List<SwipeMenuItem> items) {
        this.context = context;
        menuItems.addAll(items);
    }

    public Context getContext() {
        return context;
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
