package com.avoscloud.leanchatlib.controller;

import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchatlib.ChatConfig;
import com.avoscloud.leanchatlib.model.ConversationType;

/**
 * What a conversation is to the signed-in client: the other member and the title to show.
 */
public class ConversationUtils {

    /** The first member other than the signed-in client, else the creator. */
    public static String otherIdOfConversation(AVIMConversation conversation) {
        for (String member : conversation.getMembers()) {
            if (!member.equals(ChatConfig.currentClientId)) {
                return member;
            }
        }
        return conversation.getCreator();
    }

    /** More than two members make a group. */
    public static ConversationType typeOfConversation(AVIMConversation conversation) {
        return conversation.getMembers().size() > 2 ? ConversationType.Group : ConversationType.Single;
    }

    /** The conversation's name, else the other member's id. */
    public static String titleOfConversation(AVIMConversation conversation) {
        String name = conversation.getName();
        return TextUtils.isEmpty(name) ? otherIdOfConversation(conversation) : name;
    }
}
