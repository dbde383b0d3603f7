/*
 * Application object that sets up app-wide config, state and chat at start and acts as the shared
 * entry point for networking. Volley queues are kept per tag and created on first use. A request
 * added with a tag goes to the queue of that name and carries the same tag, so
 * cancelPendingRequests can cancel and tear down that queue alone. It also moves the PHPSESSID
 * session cookie between response and request headers through AppState. canStartRun checks the
 * stored run record before a run begins.
 */
package com.evvotix.yoyo;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.hyphenate.easeui.controller.EaseUI;
import com.evvotix.yoyo.common.chat.ChatHelper;
import com.evvotix.yoyo.module.run.RunDataCheckTask;
import com.wq.runlibrary.app.RunApplication;
import com.wq.runlibrary.model.RunDaoExcutor;
import com.wq.runlibrary.model.RunInfo;

import java.util.HashMap;
import java.util.Map;

public class GlobalApplication extends RunApplication {

	public static final String SESSION_COOKIE_NAME = "PHPSESSID";

	private static final String DEFAULT_TAG = "GlobalApplication";

	/**
	 * Request queues by tag
	 */
	private HashMap<String, RequestQueue> requestQueues;

	/**
	 * 0 means unknown, in which case getScreenWidth falls back to AppConfig2.
	 */
	private int screenWidth = 0;

	private static final String SET_COOKIE_HEADER = "Set-Cookie";
	private static final String COOKIE_HEADER = "Cookie";
	@TargetApi(9)
	@Override
	public void onCreate() {
		super.onCreate();

		long start = System.currentTimeMillis();
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		AppConfig2.init(GlobalApplication.getInstance2());
		// 初始化AppState
		AppState.setAppContext(GlobalApplication.getInstance2());
		ChatHelper.getInstance().init(instance);

		com.umeng.socialize.utils.Log.d("time_test", "GlobalApplication.CREATE 耗时:"+ (System.currentTimeMillis() - start) + "ms");

		Log.e("time_test", EaseUI.getInstance().sdkInited+".....");
	}

	public static GlobalApplication getInstance2() {
		return (GlobalApplication) instance;
	}

	public static Context getAppContext() {
		return getInstance2();
	}

	public int getScreenWidth() {
		if (screenWidth == 0) {
			screenWidth = AppConfig2.getScreenWidth();
		}
		return screenWidth;
	}

	public synchronized RequestQueue getRequestQueue() {
		return getRequestQueue(null);
	}

	/**
	 * Synchronized because the map is created and filled lazily. A null or empty tag maps to
	 * DEFAULT_TAG, and each distinct tag gets its own Volley queue.
	 */
	public synchronized RequestQueue getRequestQueue(String tag) {
		if (this.requestQueues == null) {
			this.requestQueues = new HashMap<String, RequestQueue>();
		}

		if (TextUtils.isEmpty(tag)) {
			tag = GlobalApplication.DEFAULT_TAG;
		}

		if (this.requestQueues.get(tag) == null) {
			this.requestQueues.put(tag, Volley.newRequestQueue(this.getApplicationContext()));
		}

		return this.requestQueues.get(tag);
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// Uses a 10 s timeout, 2 retries and the default backoff multiplier. The request tag
		// matches the queue key, including the DEFAULT_TAG fallback for an empty tag.
		req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		req.setTag(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag);
		this.getRequestQueue(tag).add(req);
	}

	public synchronized <T> void addToRequestQueue(Request<T> req) {

		req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		req.setTag(DEFAULT_TAG);
		this.getRequestQueue(DEFAULT_TAG).add(req);

	}

	public synchronized void cancelPendingRequests(Object tag) {
		// Cancels the tagged requests, then stops and removes the queue; a later request with the
		// same tag builds a new queue. An unknown tag does nothing.
		if (this.requestQueues != null && this.requestQueues.get(tag) != null) {
			this.requestQueues.get(tag).cancelAll(tag);
			this.requestQueues.get(tag).stop();
			this.requestQueues.remove(tag);
		}
	}

	/**
	 * Checks the response headers for session cookies and saves them if found for a new outgoing request.
	 *
	 * @param response
	 *            the map of response headers
	 */
	public final void saveSessionCookie(Map<String, String> response) {
		if (response.containsKey(SET_COOKIE_HEADER) && (response.get(SET_COOKIE_HEADER).startsWith(SESSION_COOKIE_NAME))) {
			String cookie = response.get(SET_COOKIE_HEADER);
			if (cookie.length() > 0) {
				// Example: "PHPSESSID=abc123; path=/" splits on ';' to "PHPSESSID=abc123", then on
				// the first '=' to give "abc123", which is stored. The limit of 2 keeps any '='
				// that is inside the value.
				String[] splitCookie = cookie.split(";");
				String[] splitSessionId = splitCookie[0].split("=", 2);
				cookie = splitSessionId[1];

				AppState.setPhpSessionId(cookie);
			}
		}
	}

	/**
	 * Adds session cookie to headers if exists.
	 *
	 * @param headers
	 *            the map of request headers
	 */
	public final void addSessionCookie(Map<String, String> headers) {

		String sessionId = AppState.getPhpSessionId();
		// With no stored id, the headers are left unchanged.
		if (sessionId.length() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(SESSION_COOKIE_NAME);
			builder.append("=");
			builder.append(sessionId);
			// Example: id "abc123" and an existing "a=1" give "PHPSESSID=abc123; a=1", so the
			// session cookie always comes first.
			if (headers.containsKey(COOKIE_HEADER)) {
				builder.append("; ");
				builder.append(headers.get(COOKIE_HEADER));
			}
			headers.put(COOKIE_HEADER, builder.toString());
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed right after the base context is attached, so classes from secondary dex files
		// can load before onCreate runs.
		MultiDex.install(this);
	}

	/**
	 * Returns true while a run of another type is in progress or stored run data is being submitted.
	 * 
	 * @return boolean
	 */
	public boolean canStartRun(Context context, int runType) {
		boolean canRun = true;
		RunDaoExcutor daoExcutor = RunDaoExcutor.newInstance();
		// The active run record is read first; the upload record is used only when there is no
		// active record.
		RunInfo runingRunInfo = daoExcutor.readRuninfofromDB();
		if (runingRunInfo == null) {
			// readRuninfofromDB finds states 1 and 2 only; a run waiting for upload is state 3.
			runingRunInfo = daoExcutor.readCommitRuninfofromDB();
		}
		if (runingRunInfo != null && context != null) {
			// Trace: state 1 or 2 with the same runType returns false. A different runType shows
			// one of two messages, chosen by runType, and returns true. State 3 shows a toast,
			// starts a RunDataCheckTask and returns true. Any other state, no record or a null
			// context returns false.
			if ((runingRunInfo.getState() == 2 || runingRunInfo.getState() == 1)) {
				if (runingRunInfo.getRunType() != runType) {
					if (runType == 0) {
						Toast.makeText(context, "当前正在室外跑步", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "当前正在室内跑步", Toast.LENGTH_SHORT).show();
					}
				} else {
					canRun = false;
				}
			} else if (runingRunInfo.getState() == 3) {
				Toast.makeText(context, "正在提交跑步数据", Toast.LENGTH_SHORT).show();
				RunDataCheckTask runTask = new RunDataCheckTask(GlobalApplication.getInstance2());
				runTask.execute();
			} else {
				canRun = false;
			}
		} else
			canRun = false;
		return canRun;
	}
}
