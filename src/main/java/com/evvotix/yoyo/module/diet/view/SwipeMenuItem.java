/*
 * Immutable description of one swipe-menu action, set once in the constructor and only read
 * through the getters. It holds the column width, the background and both an icon and a title with
 * its size and colour.
 */
package com.evvotix.yoyo.module.diet.view;

import android.graphics.drawable.Drawable;

/**
 * One action of a SwipeMenu: its column width, background, and an icon and/or a title.
 */
public class SwipeMenuItem {

    private final int width;
    private final Drawable background;
    private final Drawable icon;
    private final String title;
    private final int titleSize;
    private final int titleColor;

    public SwipeMenuItem(int width, Drawable background, Drawable icon, String title, int titleSize, int titleColor) {
        this.width = width;
        this.background = background;
        this.icon = icon;
        this.title = title;
        this.titleSize = titleSize;
        this.titleColor = titleColor;
    }

    public int getWidth() {
        return width;
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
