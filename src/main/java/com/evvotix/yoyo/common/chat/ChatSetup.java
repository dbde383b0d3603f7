/*
 * Logs the saved user into the chat client with the stored user id and system token. It does so
 * only when a session is active and the client reports no earlier login, and the result of the
 * attempt is only written to the debug log.
 */
package com.evvotix.yoyo.common.chat;

import android.content.Context;
import android.util.Log;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * Signs the saved user into the chat service once the chat SDK is initialised.
 */
public class ChatSetup {

    private static final String TAG = "ChatSetup";

    public static void init(Context context) {
        // Skips the call when there is no session to sign in with, or when the client already
        // counts as logged in, so repeated init calls do not start a second login.
        if (!CommonUtils.isSessionActive() || EMClient.getInstance().isLoggedInBefore()) {
            return;
        }
        EMClient.getInstance().login(AppConfig2.getUserId(), AppState.getSysToken(), new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "chat login: onSuccess");
            }

            @Override
            public void onError(int code, String error) {
                Log.d(TAG, "chat login: " + code + " " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
