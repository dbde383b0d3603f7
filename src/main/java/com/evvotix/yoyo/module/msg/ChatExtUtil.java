package com.evvotix.yoyo.module.msg;

import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.evvotix.yoyo.AppConfig2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the ext_uinfo JSON that FRMsg.putChatExtras reads back. to_avatar and to_nick describe
 * the peer; from_avatar and from_nick describe the current user.
 */
public class ChatExtUtil {

    public static JSONObject buildChatExt(String toExt) {
        JSONObject object = new JSONObject();
        try {
            // With no peer info, the to_ fields are empty strings. Otherwise toExt is the base and
            // its keys are kept.
            if (TextUtils.isEmpty(toExt)) {
                object.put("to_avatar", "");
                object.put("to_nick", "");
            } else {
                // If toExt is not valid JSON, the empty object is returned without from_ fields.
                object = new JSONObject(toExt);
            }
            // The from_ fields are always overwritten with the current user's values, even when
            // toExt already held them.
            object.put("from_avatar", AppConfig2.getAvatar());
            object.put("from_nick", AppConfig2.getNick());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static JSONObject buildVisitorExt(String toAvatar, String toNick) {
        JSONObject object = new JSONObject();
        try {
            object.put("to_avatar", toAvatar);
            object.put("to_nick", toNick);
            object.put("from_avatar", AppConfig2.getAvatar());
            object.put("from_nick", AppConfig2.getNick());
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure, falls back to a block with empty to_ fields.
            return buildChatExt("");
        }

        return object;
    }

    public static JSONObject buildExtFromIntent(Intent intent) {
        if (intent == null) {
            // A null intent gives null, not an empty ext.
            return null;
        }
        String toExt = intent.getStringExtra("ext_uinfo");
        return buildChatExt(toExt);
    }


    /**
     * 设置访客自定义信息，使用weichat属性保存json格式的系统消息
     *
     * @param message message
     */
    public static void setVisitorInfo(EMMessage message) {
        // Starts from the existing weichat attribute so keys already set on it are kept.
        JSONObject weichatExt = getWeichatExt(message);

        try {
            JSONObject customInfo = new JSONObject();
            customInfo.put("userNickname", "李小明");
            customInfo.put("trueName", "李明");
            customInfo.put("qq", "100000000");
            customInfo.put("phone", "13800000000");
            customInfo.put("companyName", "环信");
            customInfo.put("description", "我真是无语死了");
            customInfo.put("email", "visitor@mail.example");
            weichatExt.put("visitor", customInfo);
            message.setAttribute("weichat", weichatExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 返回系统消息weichat字段的JSONObject对象,该对象可直接添加其他键值对
     * 添加完后,要使用setAttribute("weichat", object)存起来，才能发送
     *
     * @param message message
     * @return -
     */
    private static JSONObject getWeichatExt(EMMessage message) {
        // Stays null if the stored weichat string is not valid JSON.
        JSONObject weichatExt = null;
        try {
            String strWeichatExt = message.getStringAttribute("weichat", null);
            if (strWeichatExt == null) {
                weichatExt = new JSONObject();
            } else {
                weichatExt = new JSONObject(strWeichatExt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return weichatExt;
    }

    /**
     * 设置对应的客服ID
     *
     * @param message       message
     * @param agentUsername agentUsername
     */
    private static void setAgentUsername(EMMessage message, String agentUsername) {
        try {
            JSONObject weichatExt = getWeichatExt(message);
            weichatExt.put("agentUsername", agentUsername);
            message.setAttribute("weichat", weichatExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置技能组
     *
     * @param message   message
     * @param queueName queueName
     */
    private void setQueueName(EMMessage message, String queueName) {
        try {
            JSONObject weichatExt = getWeichatExt(message);
            weichatExt.put("queueName", queueName);
            message.setAttribute("weichat", weichatExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
