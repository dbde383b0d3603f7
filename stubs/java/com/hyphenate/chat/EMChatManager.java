// Stand-in for the Hyphenate (Easemob) chat SDK (not rebuilt): sends messages and keeps each
// user's conversations in memory (see EMClient). A message goes into the sender's conversation
// and, as an unread copy, into each receiver's; when a receiver is the logged-in user the
// registered listeners get it at once. Command messages reach listeners but no conversation.
// A message whose from is set to another user is sent as that user, which is how a second
// client in the same process talks to the logged-in one.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    /** Every user's conversations, by user, then by conversation id. */
    private static final Map<String, Map<String, EMConversation>> conversationsByUser =
            new HashMap<String, Map<String, EMConversation>>();

    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(EMMessage message) {
        if (message.getFrom() == null) {
            message.setFrom(client.getCurrentUser());
        }
        String from = message.getFrom();
        String to = message.getTo();
        EMCallBack status = message.getMessageStatusCallback();
        if (from == null) {
            if (status != null) {
                status.onError(EMError.USER_NOT_LOGIN, "not logged in");
            }
            return;
        }
        boolean group = message.getChatType() != EMMessage.ChatType.Chat;
        List<String> receivers;
        if (group) {
            receivers = EMGroupManager.membersOf(to);
            if (receivers == null) {
                if (status != null) {
                    status.onError(EMError.GROUP_INVALID_ID, "no group " + to);
                }
                return;
            }
            receivers.remove(from);
        } else {
            receivers = Collections.singletonList(to);
        }
        EMConversation.EMConversationType type = group
                ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.Chat;
        boolean keep = message.getType() != EMMessage.Type.CMD;
        String me = client.getCurrentUser();
        List<EMMessage> arrived = new ArrayList<EMMessage>();
        synchronized (conversationsByUser) {
            if (keep) {
                conversationOf(from, to, type).appendMessage(message);
            }
            for (String receiver : receivers) {
                EMMessage copy = message.copyForReceiver();
                if (keep) {
                    conversationOf(receiver, group ? to : from, type).appendMessage(copy);
                }
                if (receiver != null && receiver.equals(me)) {
                    arrived.add(copy);
                }
            }
        }
        if (status != null) {
            status.onSuccess();
        }
        if (arrived.isEmpty()) {
            return;
        }
        for (EMMessageListener listener : listeners) {
            if (keep) {
                listener.onMessageReceived(new ArrayList<EMMessage>(arrived));
            } else {
                listener.onCmdMessageReceived(new ArrayList<EMMessage>(arrived));
            }
        }
    }

    private static EMConversation conversationOf(String user, String id,
            EMConversation.EMConversationType type) {
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<String, EMConversation>();
            conversationsByUser.put(user, conversations);
        }
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** The logged-in user's conversation with this id, or null. */
    public EMConversation getConversation(String id) {
        synchronized (conversationsByUser) {
            Map<String, EMConversation> conversations = conversationsByUser.get(client.getCurrentUser());
            return conversations == null ? null : conversations.get(id);
        }
    }

    /** The logged-in user's conversations, by id. */
    public Map<String, EMConversation> getAllConversations() {
        synchronized (conversationsByUser) {
            Map<String, EMConversation> conversations = conversationsByUser.get(client.getCurrentUser());
            return conversations == null
                    ? new LinkedHashMap<String, EMConversation>()
                    : new LinkedHashMap<String, EMConversation>(conversations);
        }
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        synchronized (conversationsByUser) {
            Map<String, EMConversation> conversations = conversationsByUser.get(client.getCurrentUser());
            return conversations != null && conversations.remove(id) != null;
        }
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }
}
