package com.avoscloud.leanchatlib.event;

/** The input bar's location button was clicked. */
public class LocationClickEvent extends InputBottomBarEvent {

    public LocationClickEvent(Object tag) {
        super(ACTION_LOCATION, tag);
    }
}
