package com.avoscloud.leanchatlib.event;

/** Text the user sends from the input bar. */
public class InputTextEvent extends InputBottomBarEvent {

    public String content;

    public InputTextEvent(String content, Object tag) {
        super(ACTION_SEND_TEXT, tag);
        this.content = content;
    }
}
