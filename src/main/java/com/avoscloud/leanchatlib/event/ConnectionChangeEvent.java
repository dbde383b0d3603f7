package com.avoscloud.leanchatlib.event;

/** The chat connection went up or down. */
public class ConnectionChangeEvent {
}
