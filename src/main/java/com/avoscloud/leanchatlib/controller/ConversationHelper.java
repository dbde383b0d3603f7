package com.avoscloud.leanchatlib.controller;

import com.avos.avoscloud.im.v2.AVIMConversation;

/**
 * Holds the conversation a chat screen shows.
 */
public class ConversationHelper {

    private final AVIMConversation conversation;

    public ConversationHelper(AVIMConversation conversation) {
        this.conversation = conversation;
    }
}
