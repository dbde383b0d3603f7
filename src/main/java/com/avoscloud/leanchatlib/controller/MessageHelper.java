/*
 * Classifies a received message for display by reading its JSON content. typeOf prefers the app's
 * own "type" field and falls back to the service's numeric "_lctype". actionOf looks only at
 * "attr.action". Both return unknown or an ordinary message for null or unmatched input instead of
 * throwing.
 */
package com.avoscloud.leanchatlib.controller;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.ChatConfig;
import com.avoscloud.leanchatlib.model.MessageAction;
import com.avoscloud.leanchatlib.model.MessageType;

import org.json.JSONObject;

/**
 * Reads a message: who sent it, its type and its action. The app's own messages carry "type"
 * and "attr.action" in their JSON content; media messages carry the service's "_lctype".
 */
public class MessageHelper {

    public static boolean fromMe(AVIMMessage message) {
        // The call is made on the configured id, so a null sender gives false rather than an
        // exception.
        return ChatConfig.currentClientId.equals(message.getFrom());
    }

    public static MessageType typeOf(JSONObject json) {
        if (json == null) {
            return MessageType.unknown;
        }
        if (json.has("type")) {
            try {
                // The value must match an enum name exactly, for example "image". Any other value,
                // empty included, throws and becomes unknown.
                return MessageType.valueOf(json.optString("type"));
            } catch (IllegalArgumentException e) {
                return MessageType.unknown;
            }
        }
        // optInt gives 0 when the key is absent, so content with neither field falls to unknown.
        switch (json.optInt("_lctype")) {
            case -1:
                return MessageType.text;
            case -2:
                return MessageType.image;
            case -3:
                return MessageType.audio;
            case -5:
                return MessageType.location;
            default:
                return MessageType.unknown;
        }
    }

    public static MessageAction actionOf(JSONObject json) {
        JSONObject attr = json == null ? null : json.optJSONObject("attr");
        // Only the exact string "system" yields a system notice. A missing attr object or action
        // gives msg.
        if (attr != null && MessageAction.system.toString().equals(attr.optString("action"))) {
            return MessageAction.system;
        }
        return MessageAction.msg;
    }
}
