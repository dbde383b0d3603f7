/*
 * Lets the user pick a body-fat rate from 0.1 to 50.0 on a wheel, shows its change since the
 * previous record, and saves it. Creating the view seeds the wheel with the default 23 and POSTs
 * getBFRInfo; a successful reply moves the wheel and is kept in bfrInfo. The hybrid web page is
 * started from setUserVisibleHint the first time the fragment becomes visible with a network, and
 * gets whatever bfrInfo holds then. Saving POSTs setBFR and passes the reply to the page and the
 * change badge; requests share logTag and are cancelled in onDestroy.
 */
package com.evvotix.yoyo.module.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.WheelViewWeight;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体脂率输入界面
 * 
 */
public class FRRecordFat_1 extends BaseFR
{
	private static final String logTag = "FRRecordFat_1";

	private MsgBR msgReceiver = new MsgBR();
	/**
	 * Cleared only when a visible hint arrives with a network connection, so a hint without
	 * network lets a later one retry.
	 */
	private boolean firstShow = true;
	CustomDialog loadingDialog = null;

	@Bind(R.id.webView)
	protected BridgeWebView mWebView;
	private HybridWebView bridge;
	/**
	 * Last successful getBFRInfo data, null until that reply arrives; handed to the page when it
	 * first loads.
	 */
	private JSONObject bfrInfo;

	@Bind(R.id.wheelView)
	WheelViewWeight mWheelView;
	@Bind(R.id.txt_weight)
	TextView mTxtWeight;
	@Bind(R.id.icon_is_up)
	ImageView mIconIsUp;
	@Bind(R.id.txt_is_up)
	TextView mTxtIsUp;
	/**
	 * bfr is the current selection, starting at 23, set by the wheel and by applyBfrInfo and sent
	 * by save; diff is the server value minus its increment.
	 */
	double bfr = 23, diff;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgReceiver.register(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fr_record_fat_1, container, false);
		ButterKnife.bind(this, view);
		// Runs before the server reply, so the wheel first shows the default 23.
		initWheel();
		loadBfrInfo();

		return view;
	}

	private void loadWebPage(JSONObject data)
	{
		bridge = new HybridWebView(mWebView, "file:///android_asset/bfr_record.html");
		bridge.sendNativeReady(data);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// If the fragment becomes visible before getBFRInfo replies, bfrInfo is still null and
		// that is what the page receives; the page is not started again later.
		if (isVisibleToUser && firstShow && CommonUtils.isNetworkConnected(getContext())) {
			firstShow = false;
			loadWebPage(bfrInfo);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels requests still queued under logTag so their callbacks don't touch destroyed
		// views.
		GlobalApplication.getInstance2().cancelPendingRequests(logTag);

		if (msgReceiver != null)
			msgReceiver.unregister(getActivity());
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (bridge != null) {
			bridge.destroy();
			bridge = null;
		}
	}

	@Override
	public void onUserInvisible() {}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@OnClick(R.id.btn_ok)
	protected void save(View v) {
		// Sends the value last written by the wheel or by applyBfrInfo.
		saveBfr(bfr);
	}

	/**
	 * Same output as the weight format: 23.0 → "23.0", 18.46 → "18.5", and zero yields "0".
	 */
	private String formatBfr(double bfr) {
		if (bfr == 0) {
			return "0";
		}
		DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
		String result = df.format(bfr);
		if (result.indexOf(".") == -1) {
			result += ".0";
		}
		return result;
	}

	private void loadBfrInfo() {
		final Response.Listener<JSONObject> callback = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				handleBfrInfo(response);
			}

			public void handleBfrInfo(JSONObject response) {
				try {
					switch (response.optInt("errno")) {
						case 0:
							// A missing data object makes applyBfrInfo throw on null; the catch
							// logs it and the wheel keeps its current value.
							applyBfrInfo(response.optJSONObject("data"));
							break;
						default:
							AppUtil.showToast(getActivity(), response.optString("errmsg"));
							break;
					}
				} catch (Exception e) {
					Logger.error(logTag, e.toString());
				}
			}
		};

		final Response.ErrorListener errorCallback = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppUtil.showToast(getActivity(), VolleyErrors.getErrorMessage(error));
			}
		};

		GzipJsonRequest req = new GzipJsonRequest(Request.Method.POST, AppConfig2.SERVER_URL
			+ "/UserInfo/getBFRInfo", CommonUtils.addCommonParams(null), callback, errorCallback);
		GlobalApplication.getInstance2().addToRequestQueue(req, logTag);
	}

	private void saveBfr(final double bfr) {
		JSONObject params = new JSONObject();
		try {
			// Sent under key "BFR" rounded to one decimal: 18.46 → Math.round(184.6) = 185 → 18.5.
			params.put("BFR", Math.round(bfr * 10) / 10D + "");
		} catch (JSONException e) {}
		final Response.Listener<JSONObject> callback = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				handleSaveResult(response);
			}

			public void handleSaveResult(JSONObject response) {
				try {
					switch (response.optInt("errno")) {
						case 0:
							JSONObject data = response.optJSONObject("data");
							// bridge is null until the page has loaded. In that case only the
							// increment is updated.
							if (bridge != null)
								bridge.callHandler("addBFRData", data.toString(), null);
							// On success only the page and the badge change; the selected value is
							// not stored locally here.
							updateIncrement(data.optDouble("incr_BFR"));
							break;
						default:
							AppUtil.showToast(getActivity(), response.optString("errmsg"));
							break;
					}
				} catch (Exception e) {
					Logger.error(logTag, e.toString());
				}
			}
		};

		final Response.ErrorListener errorCallback = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppUtil.showToast(getActivity(), VolleyErrors.getErrorMessage(error));
			}
		};

		GzipJsonRequest req = new GzipJsonRequest(Request.Method.POST, AppConfig2.SERVER_URL
			+ "/UserInfo/setBFR", CommonUtils.addCommonParams(params), callback, errorCallback);
		GlobalApplication.getInstance2().addToRequestQueue(req, logTag);
	}

	private void updateIncrement(double incr) {
		boolean isUp = incr > 0;
		View parent = (View) mIconIsUp.getParent();
		// 0 ≤ incr < 0.1 hides the badge while keeping its space; negatives always show with the
		// down images, e.g. -1.5 shows "1.5".
		parent.setVisibility(incr >= 0 && incr < 0.1 ? View.INVISIBLE : View.VISIBLE);
		parent.setBackgroundResource(isUp ? R.mipmap.tztz_pop_up : R.mipmap.tztz_pop_down);
		mIconIsUp.setImageResource(isUp ? R.mipmap.icon_up : R.mipmap.icon_down);
		mTxtIsUp.setText(formatBfr(Math.abs(incr)) + "");
	}

	private void applyBfrInfo(JSONObject data) {
		bfr = data.optDouble("BFR");
		if (bfr <= 0) {
			// Falls back to 23, the same default the field starts with.
			bfr = 23;
		}
		double incr = data.optDouble("incr_BFR");
		// Example: BFR 22.5 with incr_BFR -0.5 gives diff 23.0.
		diff = bfr - incr;

		// Each wheel step is 0.1, so 22.5 → index 225; the cast drops any fraction.
		int index = (int) (bfr * 10);
		mWheelView.selectIndex(index);
		mTxtWeight.setText(formatBfr(bfr));
		updateIncrement(incr);
		// Kept for setUserVisibleHint; the page is not started here.
		bfrInfo = data;
	}

	// 生成0-50，0.1间隔的数值
	private void initWheel() {
		List<String> items = new ArrayList<String>();
		// Labels are tenths: "0" through "500", 501 entries.
		for (int i = 0; i <= 500; i++) {
			items.add(i + "");
		}
		// Before any server data this uses the default 23, index 230.
		int index = (int) (bfr * 10);
		mWheelView.selectIndex(index);
		mTxtWeight.setText(formatBfr(bfr));

		mWheelView.setItems(items);
		// Index 0 (0.0) is not selectable, so the lowest choice is 0.1.
		mWheelView.setMinSelectableIndex(1);
		mWheelView.setMaxSelectableIndex(items.size() - 1);
		mWheelView.setOnWheelItemSelectedListener(new WheelViewWeight.OnWheelItemSelectedListener() {
			@Override
			public void onWheelItemChanged(WheelViewWeight wheelView, int position) {
				// Position 225 → "225" × 0.1 = 22.5; both callbacks do this so the label follows
				// the wheel while it moves and when it stops.
				bfr = Double.parseDouble(wheelView.getItems().get(position)) * 0.1D;
				mTxtWeight.setText(formatBfr(bfr));
			}

			@Override
			public void onWheelItemSelected(WheelViewWeight wheelView, int position) {
				bfr = Double.parseDouble(wheelView.getItems().get(position)) * 0.1D;
				mTxtWeight.setText(formatBfr(bfr));
			}
		});
	}

	// 监听消息接收器
	public class MsgBR extends BroadcastReceiver {
		LocalBroadcastManager broadcastManager = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null or empty action is treated as "" so equals never runs on null.
			String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
			if (action.equals("com.evvotix.yoyo.action.LOGINED")) {
				onUserInvisible();
			}
		}

		/**
		 * The manager is fetched once and reused for both register and unregister.
		 */
		private LocalBroadcastManager getManager(Context context) {
			if (broadcastManager == null)
				broadcastManager = LocalBroadcastManager.getInstance(context);

			return broadcastManager;
		}

		public void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.evvotix.yoyo.action.LOGINED");
			getManager(context).registerReceiver(this, filter);
		}

		public void unregister(Context context) {
			try {
				// An IllegalArgumentException here is ignored so the rest of onDestroy still runs.
				getManager(context).unregisterReceiver(this);
			} catch (IllegalArgumentException e) {}
		}
	}
}
