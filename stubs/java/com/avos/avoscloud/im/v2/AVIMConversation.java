// Stand-in for the LeanCloud IM v2 SDK (not served): one client's view of a conversation (see
// AVIMClient). Only members may send; a message from another client is refused and marked failed.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.List;

public class AVIMConversation {

    private final AVIMClient client;
    private final AVIMClient.Room room;

    AVIMConversation(AVIMClient client, AVIMClient.Room room) {
        this.client = client;
        this.room = room;
    }

    public String getConversationId() {
        return room.id;
    }

    public String getCreator() {
        return room.creator;
    }

    public String getName() {
        return room.name;
    }

    public List<String> getMembers() {
        synchronized (AVIMClient.rooms) {
            return new ArrayList<String>(room.members);
        }
    }

    public void queryMessages(AVIMMessagesQueryCallback callback) {
        List<AVIMMessage> messages;
        synchronized (AVIMClient.rooms) {
            messages = new ArrayList<AVIMMessage>(room.messages);
        }
        callback.done(messages, null);
    }

    /**
     * Delivery here happens in process on the calling thread: the callback and each receiver's
     * handler run before this returns, unlike the SDK, which sends over the network and answers
     * later.
     */
    public void sendMessage(AVIMMessage message, AVIMConversationCallback callback) {
        String from = client.getClientId();
        List<String> receivers = new ArrayList<String>();
        synchronized (AVIMClient.rooms) {
            if (!room.members.contains(from)) {
                message.sent(from, room.id, System.currentTimeMillis(),
                        AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed);
                if (callback != null) {
                    callback.done(new AVIMException(from + " is not a member of " + room.id));
                }
                return;
            }
            message.sent(from, room.id, System.currentTimeMillis(), AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent);
            room.messages.add(message);
            for (String member : room.members) {
                if (!member.equals(from)) {
                    receivers.add(member);
                }
            }
        }
        if (callback != null) {
            callback.done(null);
        }
        for (String receiver : receivers) {
            AVIMClient other = AVIMClient.existing(receiver);
            if (other != null) {
                AVIMMessageManager.deliver(message, new AVIMConversation(other, room), other);
            }
        }
    }
}
