package com.avoscloud.leanchatlib.event;

/** The sender's name in a chat item was clicked. */
public class NameClickEvent {

    public String name;
}
