package com.avoscloud.leanchatlib.model;

/** What a message is for: a user's message or a system notice. */
public enum MessageAction {
    msg, system
}
