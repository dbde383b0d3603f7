package com.avoscloud.leanchatlib.event;

/**
 * A chat screen event that the kit's activities subscribe to.
 */
public class ChatEvent {
}
