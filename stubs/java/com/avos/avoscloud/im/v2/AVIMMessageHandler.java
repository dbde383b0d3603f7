// Stand-in for the LeanCloud IM v2 SDK (not served): told of each message delivered to a client
// of this process.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {

    public abstract void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client);
}
