package com.evvotix.yoyo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvotix.yoyo.common.util.LogUtil;
import com.evvotix.yoyo.common.util.Utils;

public class ProcessToolsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent
				.getAction();
		switch (action) {
			case "com.evvotix.yoyo.action.LOGINED": {
				try {
					UserPrefs.setLoginState(1);
					Bundle extras = intent.getExtras();
					String token = extras.getString("token");
					UserPrefs.setToken(token);
				} catch (NullPointerException e) {
					LogUtil.logException(e);
				}
			}
				break;
			case "com.evvotix.yoyo.action.LOGOUT": {
				Utils.logout();
			}
				break;

			default:
				break;
		}
	}
}
