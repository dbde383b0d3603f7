// Stand-in for the Hyphenate (Easemob) chat SDK (not rebuilt): a chat message. Messages are
// sent with EMChatManager.sendMessage, which keeps them in the sender's and the receivers'
// conversations in this process.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Messages exist only in memory and report no sending status: nothing here sets the status
 * callback, so it stays null, unlike the SDK's message, which takes one through
 * setMessageStatusCallback.
 */
public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }

    private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    private final String msgId;
    private final Type type;
    private final Direct direct;
    private final long msgTime;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private EMMessageBody body;
    private boolean unread;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    private EMCallBack statusCallback;

    private EMMessage(String msgId, Type type, Direct direct, long msgTime) {
        this.msgId = msgId;
        this.type = type;
        this.direct = direct;
        this.msgTime = msgTime;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(String.valueOf(nextId.incrementAndGet()), type, Direct.SEND,
                System.currentTimeMillis());
    }

    /** The receiver's copy of a sent message: same id, time and content, unread. */
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(msgId, type, Direct.RECEIVE, msgTime);
        copy.chatType = chatType;
        copy.from = from;
        copy.to = to;
        copy.body = body;
        copy.unread = true;
        synchronized (attributes) {
            copy.attributes.putAll(attributes);
        }
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The conversation id: the group for group messages, otherwise the other party. */
    public String getUserName() {
        if (chatType != ChatType.Chat || direct == Direct.SEND) {
            return to;
        }
        return from;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    EMCallBack getMessageStatusCallback() {
        return statusCallback;
    }

    public void setAttribute(String name, String value) {
        putAttribute(name, value);
    }

    public void setAttribute(String name, int value) {
        putAttribute(name, value);
    }

    public void setAttribute(String name, boolean value) {
        putAttribute(name, value);
    }

    public void setAttribute(String name, JSONObject value) {
        putAttribute(name, value);
    }

    private void putAttribute(String name, Object value) {
        synchronized (attributes) {
            attributes.put(name, value);
        }
    }

    public String getStringAttribute(String name) throws HyphenateException {
        Object value;
        synchronized (attributes) {
            value = attributes.get(name);
        }
        if (value instanceof String || value instanceof JSONObject) {
            return value.toString();
        }
        throw new HyphenateException("no string attribute " + name);
    }

    public String getStringAttribute(String name, String defaultValue) {
        try {
            return getStringAttribute(name);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", id:" + msgId + ", type:" + type + ", body:"
                + body + "}";
    }
}
