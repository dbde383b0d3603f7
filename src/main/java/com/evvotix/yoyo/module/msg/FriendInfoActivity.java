package com.evvotix.yoyo.module.msg;

import android.content.Context;
import android.content.Intent;

import com.avoscloud.leanchatlib.utils.Constants;

/**
 * Opens a chat sender's profile: the user profile screen (module.account.ACUserInfo), which reads
 * the user's client id from the member id extra.
 */
public class FriendInfoActivity {

    public static void laucher(Context context, String clientId, int requestTag) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.evvotix.yoyo.module.account.ACUserInfo");
        intent.putExtra(Constants.MEMBER_ID, clientId);
        context.startActivity(intent);
    }
}
