// Stand-in for EaseUI, the Hyphenate chat UI kit (source only, not published): the one-line
// summary of a message, as conversation lists and notifications show it.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

public class EaseCommonUtils {

    private EaseCommonUtils() {
    }

    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT:
                EMMessageBody body = message.getBody();
                return body instanceof EMTextMessageBody ? ((EMTextMessageBody) body).getMessage() : "";
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            default:
                return "";
        }
    }
}
