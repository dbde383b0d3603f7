package com.avoscloud.leanchatlib.event;

/** The chat item at this list position changed and is to be drawn again. */
public class MessageItemChangedEvent {

    public int position;
}
