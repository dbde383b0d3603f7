package com.avoscloud.leanchatlib.utils;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * The conversations on screen: their messages arrive read. A chat screen coming to the front
 * also clears the chat notifications.
 */
public class ConversationStateUtils {

    private static final Set<String> openConversations = new HashSet<String>();

    public static synchronized void enter(String conversationId) {
        openConversations.add(conversationId);
    }

    public static synchronized void leave(String conversationId) {
        openConversations.remove(conversationId);
    }

    public static synchronized boolean isOpen(String conversationId) {
        return openConversations.contains(conversationId);
    }

    public static void clearNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
