package com.evvotix.yoyo.module.flashfit.fragment;

import android.support.v4.app.Fragment;

/** Posted on the event bus to ask for a fragment to be shown, with its kind, image and back-stack flag. */
public class MainFragmentTransactionEvent {

    public int type;
    public String image;
    public boolean addToBackStack;
    public Fragment fragment;

    public MainFragmentTransactionEvent(int type, String image, boolean addToBackStack, Fragment fragment) {
        this.type = type;
        this.image = image;
        this.addToBackStack = addToBackStack;
        this.fragment = fragment;
    }
}
