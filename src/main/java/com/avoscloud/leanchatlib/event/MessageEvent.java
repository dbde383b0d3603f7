package com.avoscloud.leanchatlib.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

/** A message that arrived for the signed-in client, with its conversation. */
public class MessageEvent {

    public AVIMMessage message;
    public AVIMConversation conversation;

    public MessageEvent(AVIMMessage message, AVIMConversation conversation) {
        this.message = message;
        this.conversation = conversation;
    }
}
