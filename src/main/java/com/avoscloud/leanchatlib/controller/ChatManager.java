/*
 * A lazily made singleton that keeps the application context, registers one default handler for
 * incoming messages and keeps unread counts per conversation. init must run before messages
 * arrive, and setupManagerWithUserId sets the client id that the handler and
 * fetchConversationWithUserId rely on. Each message for the signed-in client raises its
 * conversation's unread count unless ConversationStateUtils reports that conversation open. It is
 * then posted on the default EventBus as a MessageEvent. The count methods share one lock, the
 * instance.
 */
package com.avoscloud.leanchatlib.controller;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.ChatConfig;
import com.avoscloud.leanchatlib.event.MessageEvent;
import com.avoscloud.leanchatlib.utils.ConversationStateUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The signed-in client of the chat kit: opens one-to-one conversations, posts each message that
 * arrives for it as a MessageEvent and counts the unread ones of conversations not on screen.
 */
public class ChatManager {

    private static ChatManager instance;

    private Context context;
    /**
     * Maps a conversation id to its unread count. A missing key means zero, and clearUnread
     * removes the key rather than storing zero.
     */
    private final Map<String, Integer> unreadCounts = new HashMap<String, Integer>();

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        AVIMMessageManager.registerDefaultMessageHandler(new MessageHandler());
    }

    public void setupManagerWithUserId(String userId) {
        ChatConfig.currentClientId = userId;
    }

    public String getSelfId() {
        return ChatConfig.currentClientId;
    }

    public Context getContext() {
        return context;
    }

    /** Opens the one conversation of the signed-in client and that user, creating it once. */
    public void fetchConversationWithUserId(String userId, AVIMConversationCreatedCallback callback) {
        // The arguments are one member, an empty name, no attributes, not transient and unique.
        // Unique asks the service to return the existing conversation with the same members
        // instead of making a new one.
        AVIMClient.getInstance(getSelfId()).createConversation(Collections.singletonList(userId), "",
                null, false, true, callback);
    }

    public synchronized int getUnreadCount(String conversationId) {
        Integer count = unreadCounts.get(conversationId);
        return count == null ? 0 : count;
    }

    public synchronized void clearUnread(String conversationId) {
        unreadCounts.remove(conversationId);
    }

    private synchronized void increaseUnread(String conversationId) {
        // Reads the count through getUnreadCount, so a first message gives 0 + 1 = 1. The nested
        // synchronized call is allowed because the lock is re-entrant.
        unreadCounts.put(conversationId, getUnreadCount(conversationId) + 1);
    }

    private class MessageHandler extends AVIMMessageHandler {
        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            // Messages delivered to any other client id are dropped without being counted or
            // posted.
            if (!client.getClientId().equals(getSelfId())) {
                return;
            }
            if (!ConversationStateUtils.isOpen(conversation.getConversationId())) {
                increaseUnread(conversation.getConversationId());
            }
            EventBus.getDefault().post(new MessageEvent(message, conversation));
        }
    }
}
