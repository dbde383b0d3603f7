package com.avoscloud.leanchatlib.model;

/** The content type of a message. */
public enum MessageType {
    text, image, audio, location, unknown
}
