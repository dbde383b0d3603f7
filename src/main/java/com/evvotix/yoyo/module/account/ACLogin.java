/*
 * Shows the login screen and signs the user in, either with a mobile number and password or
 * through WeChat, QQ or Weibo authorization via the Umeng social API. Each path sends its request
 * through ApiClient. On a successful reply, handleLoginResponse stores the token and profile,
 * broadcasts the login, and then opens either the main screen or the profile-filling screen. Login
 * buttons are disabled while a request is in flight and are re-enabled from the callbacks. The
 * login type string records the path taken: "3" for password, "1" for WeChat, "2" for QQ and "4"
 * for Weibo.
 */
package com.evvotix.yoyo.module.account;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.ACWebview;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Activity
 */
public class ACLogin extends BaseACCompat {

	/**
	 * ButterKnife.bind in onCreate fills these view fields, so they are null until that call.
	 */
	@Bind(R.id.btn_login)
	LinearLayout mBtnLogin;
	@Bind(R.id.et_mobile)
	EditText mMobile;
	@Bind(R.id.et_psw)
	EditText mPsw;
	@Bind(R.id.text_agreement)
	CheckBox mCheckBox;
	@Bind(R.id.splash_paretn)
	ViewGroup mSplashPrent;
	@Bind(R.id.btn_login_wx)
	LinearLayout mBtnWx;
	@Bind(R.id.btn_login_qq)
	LinearLayout mBtnQq;
	@Bind(R.id.btn_login_weibo)
	LinearLayout mBtnWeibo;
	@Bind(R.id.btn_login_mobile)
	LinearLayout mBtnMobile;
	@Bind(R.id.ll_agreement)
	LinearLayout mAgreementView;
	private static final String TAG = "ACLogin";
	/**
	 * Set in onCreate. handleLoginResponse checks it for null before sending local broadcasts.
	 */
	private LocalBroadcastManager broadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Window win = getWindow();
		win.setFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// The layout must be set before ButterKnife.bind, because binding looks the views up in
		// it.
		setContentView(R.layout.ac_login);
		ButterKnife.bind(this);
		mPsw.setOnEditorActionListener(editorActionListener);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		// Prefills the mobile number that the password path saved after its last successful login.
		if (!AppState.getSysMobile().isEmpty()) {
			mMobile.setText(AppState.getSysMobile());
		}

		AppState.initShareApi(this);

		// A third-party button is shown only when the feature is enabled and the matching app is
		// installed. Otherwise all three buttons are hidden.
		if (AppConfig2.thirdPartyLoginEnabled) {
			mBtnWx.setVisibility(AppState.weixinInstalled ? View.VISIBLE : View.GONE);
			mBtnQq.setVisibility(AppState.qqInstalled ? View.VISIBLE : View.GONE);
			mBtnWeibo.setVisibility(AppState.sinaInstalled ? View.VISIBLE : View.GONE);
		} else {
			mBtnWx.setVisibility(View.GONE);
			mBtnQq.setVisibility(View.GONE);
			mBtnWeibo.setVisibility(View.GONE);
		}


	}

	/**
	 * 关闭
	 */
	@OnClick(R.id.btn_back)
	public void onBtnBack() {
		CommonUtils.hideKeyboard(this);
		finish();
	}

	/**
	 * 找回密码
	 */
	@OnClick(R.id.btn_findpsw)
	public void onFindPsw() {
		CommonUtils.hideKeyboard(this);
		Intent intent = new Intent(this, ACFindPsw.class);
		startActivity(intent);
	}

	/**
	 * 注册
	 */
	@OnClick(R.id.btn_reg)
	public void onReg() {
		CommonUtils.hideKeyboard(this);
		Intent intent = new Intent(this, ACReg.class);
		startActivity(intent);
	}

	/**
	 * 发送请求
	 */
	@OnClick(R.id.btn_login)
	public void onSend() {
		final String mobile = mMobile.getText().toString();
		String psw = mPsw.getText().toString();

		// The mobile number must be exactly 11 characters: a 10-character entry is rejected with a
		// toast. Only the length is checked, not whether the characters are digits.
		if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
			AppUtil.showToast(this, getString(R.string.acreg_err_need_mobile));
			return;
		}

		if (TextUtils.isEmpty(psw)) {
			AppUtil.showToast(this, getString(R.string.acreg_err_need_psw));
			return;
		}

		// Disabling the button blocks a second request. Both the success and the error callbacks
		// re-enable it.
		mBtnLogin.setEnabled(false);
		showLoading();
		ApiClient client = new ApiClient(this,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (JsonHelper.isSuccess(jsonObject)) {

							try {
								// The mobile number is saved only if handleLoginResponse returns
								// without throwing, so a reply with no "data" or "user_info"
								// object does not overwrite the stored number.
								handleLoginResponse(jsonObject, "3");
								AppState.setSysMobile(mobile);
							} catch (Exception e) {
								Logger.logException(e);
							}
						} else {
							showJsonToast(jsonObject);
						}
						mBtnLogin.setEnabled(true);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showVolleyError(volleyError);
				mBtnLogin.setEnabled(true);
			}
		});

		client.login(mobile, psw);
	}

	/**
	 * The keyboard's send action on the password field triggers the same path as tapping the login
	 * button. The listener returns true for every action id, so it consumes all editor actions.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId,
									  KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				mBtnLogin.performClick();
			}
			return  true;
		}
	};

	@Override
	public void onDestroy() {
		// Detaches the listener before destruction so the field no longer references it.
		mPsw.setOnEditorActionListener(null);
		editorActionListener = null;
		super.onDestroy();
	}

	/**
	 * 查看协议
	 */
	@OnClick(R.id.btn_agreement)
	public void onBtnAgreement() {
		Intent intent = new Intent(this, ACWebview.class);
		intent.putExtra("url", "file:///android_asset/agreement.html");
		startActivity(intent);
	}

	/**
	 * Passing false hides all login buttons and their container. Passing true shows the container
	 * and the mobile button, and shows each third-party button only if its app is installed.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setLoginButtonsVisible(boolean visibled) {
		if (!visibled) {
			mBtnWx.setVisibility(View.GONE);
			mBtnQq.setVisibility(View.GONE);
			mBtnMobile.setVisibility(View.GONE);
			mBtnWeibo.setVisibility(View.GONE);
			mSplashPrent.setVisibility(View.GONE);
		} else {
			mSplashPrent.setVisibility(View.VISIBLE);
			if (AppState.weixinInstalled) mBtnWx.setVisibility(View.VISIBLE);
			if (AppState.qqInstalled) mBtnQq.setVisibility(View.VISIBLE);
			if (AppState.sinaInstalled) mBtnWeibo.setVisibility(View.VISIBLE);
			mBtnMobile.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@OnClick(R.id.btn_login_wx)
	public void openLoginWx() {
		showLoading();
		mBtnWx.setEnabled(false);
		// On success, the authorization callback passes the returned token map on to
		// loginWithThirdParty. Cancel and error both re-enable the button and dismiss the loading
		// indicator.
		AppState.initShareApi(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {

			@Override
			public void onCancel(final SHARE_MEDIA share_media, final int i) {
				mBtnWx.setEnabled(true);
				dismissAllLoading();
				CommonUtils.hideKeyboard(mBtnWx);
			}

			@Override
			public void onComplete(final SHARE_MEDIA share_media, final int i, final Map<String, String> stringStringMap) {
				String accessToken = stringStringMap.get("access_token");
				String openId = stringStringMap.get("openid");
				// WeChat sends openid and leaves uid null.
				loginWithThirdParty("1", accessToken, openId, null);
			}

			@Override
			public void onError(final SHARE_MEDIA share_media, final int i, final Throwable throwable) {
				AppUtil.showToast(ACLogin.this, "授权错误");
				mBtnWx.setEnabled(true);
				dismissAllLoading();
			}
		});
	}

	@OnClick(R.id.btn_login_qq)
	public void openLoginQq() {
		showLoading();
		mBtnQq.setEnabled(false);
		AppState.initShareApi(this).doOauthVerify(this, SHARE_MEDIA.QQ, new UMAuthListener() {

			@Override
			public void onCancel(final SHARE_MEDIA share_media, final int i) {
				mBtnQq.setEnabled(true);
				dismissAllLoading();
				CommonUtils.hideKeyboard(mBtnQq);
			}

			@Override
			public void onComplete(final SHARE_MEDIA share_media, final int i, final Map<String, String> stringStringMap) {
				String accessToken = stringStringMap.get("access_token");
				String uid = stringStringMap.get("uid");
				// QQ sends uid and leaves openId null.
				loginWithThirdParty("2", accessToken, null, uid);
			}

			@Override
			public void onError(final SHARE_MEDIA share_media, final int i, final Throwable throwable) {
				AppUtil.showToast(ACLogin.this, "授权错误");
				mBtnQq.setEnabled(true);
				dismissAllLoading();
			}
		});
	}

	@OnClick(R.id.btn_login_weibo)
	public void openLoginWeibo() {
		dismissAllLoading();
		mBtnWeibo.setEnabled(false);
		AppState.initShareApi(this).doOauthVerify(this, SHARE_MEDIA.SINA, new UMAuthListener() {

			@Override
			public void onCancel(final SHARE_MEDIA share_media, final int i) {
				mBtnWeibo.setEnabled(true);
				dismissAllLoading();
				CommonUtils.hideKeyboard(mBtnWeibo);
			}

			@Override
			public void onComplete(final SHARE_MEDIA share_media, final int i, final Map<String, String> stringStringMap) {
				String accessToken = stringStringMap.get("access_token");
				String uid = stringStringMap.get("uid");
				// Weibo uses type "4" and, like QQ, sends uid.
				loginWithThirdParty("4", accessToken, null, uid);
			}

			@Override
			public void onError(final SHARE_MEDIA share_media, final int i, final Throwable throwable) {
				AppUtil.showToast(ACLogin.this, "授权错误");
				mBtnWeibo.setEnabled(true);
			}
		});
	}

	@OnClick(R.id.btn_login_mobile)
	public void openLoginMobile() {
		// Only hides the third-party buttons and their container. Nothing is sent.
		setLoginButtonsVisible(false);
	}

	@OnClick(R.id.btn_login_resume)
	public void resume() {
		finish();
	}

	/**
	 * The type and credentials go to the server through bindOpenUser, and a successful reply is
	 * handled the same way as a password login, stored with this type.
	 */
	private void loginWithThirdParty(String type, String accessToken, String openId, String uid) {
		final String loginType = type;
		showLoading();
		ApiClient client = new ApiClient(this,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						dismissAllLoading();
						if (JsonHelper.isSuccess(jsonObject)) {

							try {
								handleLoginResponse(jsonObject, loginType);
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
						// All three third-party buttons are re-enabled after any server reply,
						// whatever the result, because the button that started the request is not
						// tracked.
						mBtnWx.setEnabled(true);
						mBtnQq.setEnabled(true);
						mBtnWeibo.setEnabled(true);
						dismissAllLoading();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showVolleyError(volleyError);
				dismissAllLoading();
			}
		});
		client.bindOpenUser(loginType, accessToken, openId, uid);
	}

	/**
	 * Stores the login type first, then reads "data" and "user_info". getJSONObject throws
	 * JSONException if either is missing, which the callers catch and log. Missing user fields
	 * become "" or 0 through the opt methods.
	 */
	public void handleLoginResponse(JSONObject jsonObject, String loginType) throws JSONException {
		AppState.getSettingsStore().putConfig("SYS_SETTING_LOGIN_TYPE", loginType);

		JSONObject data = jsonObject.getJSONObject("data");
		AppState.setSysToken(data.optString("token"));
		JSONObject userInfo = data.getJSONObject("user_info");
		AppConfig2.setUid(userInfo.optString("uid"));
		AppConfig2.setAvatar(userInfo.optString("avatar"));
		AppConfig2.setGender(userInfo.optInt("gender"));

		AppConfig2.setNick(userInfo.optString("nick"));
		AppConfig2.setWeight(userInfo.optString("weight"));
		AppConfig2.setInitWeight(userInfo.optString("init_weight"));
		AppConfig2.setHeight(userInfo.optInt("height"));
		AppConfig2.setUserLevel(userInfo.optInt("level"));

		// A birthday longer than 10 characters is cut to its first 10; for example, a 19-character
		// value keeps characters 0–9. A value of 10 characters or fewer is not stored at all.
		if (!TextUtils.isEmpty(userInfo.optString("birthday")) && userInfo.optString("birthday").length() > 10) {
			AppConfig2.setBirthday(userInfo.optString("birthday").substring(0,10));
		}

			// Sends in-process broadcasts asking the "mine" view to refresh and announcing the
			// login.
			if (broadcastManager != null) {
				broadcastManager.sendBroadcast(
						new Intent("com.evvotix.yoyo.action.REFRESH_MINE"));
				broadcastManager.sendBroadcast(new Intent(
						"com.evvotix.yoyo.action.LOGINED"));
			}

		// Also sends a system broadcast, limited to this app's package, that carries the new
		// token.
		sendBroadcast(new Intent(
				"com.evvotix.yoyo.action.LOGINED").setPackage(getPackageName())
				.putExtra("token", AppState.getSysToken()));

		// A profile counts as complete when birthday and nick are non-empty and height and weight
		// are non-zero. Then the login state is set to 1, the main screen opens, and this screen
		// finishes. Otherwise the profile-filling screen opens and this screen stays on the back
		// stack.
		if (!TextUtils.isEmpty(userInfo.optString("birthday"))
				&& !TextUtils.isEmpty(userInfo.optString("nick"))
				&& userInfo.optInt("height") != 0 && userInfo.optInt("weight") != 0) {
			AppState.setLoginState(1);
			startActivity(new Intent(this, ACMain.class));
			finish();
		} else {
			startActivity(new Intent(this, ACFillUserInfo_1.class));
		}
	}

}
