// Stand-in for the LeanCloud IM v2 SDK (not served): a message with a text content. Sending it
// through a conversation sets its sender, conversation, time and status.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

    public enum AVIMMessageStatus {
        AVIMMessageStatusNone, AVIMMessageStatusSending, AVIMMessageStatusSent,
        AVIMMessageStatusReceipt, AVIMMessageStatusFailed
    }

    private String content;
    private String conversationId;
    private String from;
    private long timestamp;
    private AVIMMessageStatus status = AVIMMessageStatus.AVIMMessageStatusNone;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public AVIMMessageStatus getMessageStatus() {
        return status;
    }

    void sent(String from, String conversationId, long timestamp, AVIMMessageStatus status) {
        this.from = from;
        this.conversationId = conversationId;
        this.timestamp = timestamp;
        this.status = status;
    }
}
