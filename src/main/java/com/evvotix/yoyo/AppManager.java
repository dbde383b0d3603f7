package com.evvotix.yoyo;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.model.ConversationItem;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.thread.SqliteHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the chat screens share: the users met in chats by client id, the conversation list, the
 * helper account's locally kept messages, the local database and the session token.
 */
public class AppManager {

    private static final Map<String, User> userMap = Collections.synchronizedMap(new HashMap<String, User>());
    private static final List<ConversationItem> conversationItems = Collections.synchronizedList(new ArrayList<ConversationItem>());
    private static final List<AVIMMessage> helperMessages = Collections.synchronizedList(new ArrayList<AVIMMessage>());

    public static Map<String, User> getUserMap() {
        return userMap;
    }

    public static List<ConversationItem> getConversationItems() {
        return conversationItems;
    }

    public static List<AVIMMessage> getHelperMessages() {
        return helperMessages;
    }

    public static SqliteHelper getDatabase() {
        return AppState.getStore();
    }

    public static String getToken() {
        return AppState.getSysToken();
    }
}
