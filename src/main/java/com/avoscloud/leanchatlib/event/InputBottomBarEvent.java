package com.avoscloud.leanchatlib.event;

/**
 * An input from the input bar: its action and the bar's tag, the id of the conversation it
 * belongs to.
 */
public class InputBottomBarEvent {

    public static final int ACTION_PICK_IMAGE = 0;
    public static final int ACTION_TAKE_PHOTO = 1;
    public static final int ACTION_SEND_TEXT = 2;
    public static final int ACTION_SEND_AUDIO = 3;
    public static final int ACTION_LOCATION = 4;

    public int action;
    public Object tag;

    public InputBottomBarEvent(int action, Object tag) {
        this.action = action;
        this.tag = tag;
    }
}
