/*
 * Forwards system connectivity-change broadcasts to listeners inside the app as a local broadcast.
 * When AppConfig2.ignoreNetworkChanges is set and CommonUtils.shouldIgnoreNetworkChange agrees,
 * the broadcast is dropped.
 */
package com.evvotix.yoyo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.evvotix.yoyo.common.util.CommonUtils;

/**
 * 网络变化监听
 *
 */
public class BRNetWorkChanged extends BroadcastReceiver {

	private static final String TAG = "BRNetWorkChanged";

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Both conditions must hold to drop the event; with the switch off,
		// shouldIgnoreNetworkChange is never consulted.
		if (AppConfig2.ignoreNetworkChanges) {
			if (CommonUtils.shouldIgnoreNetworkChange(context))
				return;
		}
		if (ConnectivityManager.CONNECTIVITY_ACTION
				.equals(intent.getAction())) {// 获取网络状态变化的广播
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(context);
			// The local intent carries no extras, so receivers must query the current network
			// state themselves.
			Intent netIntent = new Intent(
					"com.evvotix.yoyo.action.NETWORK_CHANGED");
			localBroadcastManager.sendBroadcast(netIntent);
		}
	}

}
