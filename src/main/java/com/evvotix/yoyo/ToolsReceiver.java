/*
 * Handles two app broadcasts: logout calls CommonUtils.logout, and the logged-in action marks the
 * user logged in, saves the token and starts chat setup.
 */
package com.evvotix.yoyo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvotix.yoyo.common.chat.ChatSetup;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

public class ToolsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A switch on a null string would throw, so a null action becomes "" and falls to default.
		String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
		switch (action) {
			case "com.evvotix.yoyo.action.LOGOUT":
				CommonUtils.logout();
				break;
			case "com.evvotix.yoyo.action.LOGINED":
				try {
					// Login state is set before the extras are read, so a broadcast without extras
					// still leaves state 1 while the exception is only logged.
					AppState.setLoginState(1);
					Bundle extras = intent.getExtras();
					String token = extras.getString("token");
					AppState.setSysToken(token);
					ChatSetup.init(context);
				} catch (NullPointerException e) {
					Logger.logException(e);
				}

				break;
			default:
				break;
		}
	}

}
