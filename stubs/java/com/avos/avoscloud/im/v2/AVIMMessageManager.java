// Stand-in for the LeanCloud IM v2 SDK (not served): the handler that gets delivered messages.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {

    private static volatile AVIMMessageHandler defaultHandler;

    private AVIMMessageManager() {
    }

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }

    static void deliver(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        AVIMMessageHandler handler = defaultHandler;
        if (handler != null) {
            handler.onMessage(message, conversation, client);
        }
    }
}
