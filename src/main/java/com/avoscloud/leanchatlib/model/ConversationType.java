package com.avoscloud.leanchatlib.model;

/** A conversation of two users, or a group. */
public enum ConversationType {
    Single, Group
}
