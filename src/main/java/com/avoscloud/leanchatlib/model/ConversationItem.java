/*
 * Pairs a conversation with an unread count for a list row. The conversation is fixed at
 * construction; the count is set afterwards and starts at 0.
 */
package com.avoscloud.leanchatlib.model;

import com.avos.avoscloud.im.v2.AVIMConversation;

/** A conversation in the message list, with its unread count. */
public class ConversationItem {

    private final AVIMConversation conversation;
    private int unreadCount;

    public ConversationItem(AVIMConversation conversation) {
        this.conversation = conversation;
    }

    public AVIMConversation getConversation() {
        return conversation;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
