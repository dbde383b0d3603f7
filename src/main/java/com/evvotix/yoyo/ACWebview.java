package com.evvotix.yoyo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.Loading;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

public class ACWebview extends BaseAC {

	/**
	 * Built once when the class loads, so every instance in the process shares this tag and
	 * therefore one request queue.
	 */
	private static final String requestTag = "ACWebview"
			+ System.currentTimeMillis();

	/**
	 * Static so that the static showLoading can reach it. It holds one dialog at a time across
	 * instances and is cleared on the first finished page or on destroy.
	 */
	static CustomDialog loadingDialog;
	public static final String YOYO_SCHEME = "yoyo://";
	private String initialUrl;
	@Bind(R.id.webView)
	protected BridgeWebView mWebView;
	@Bind(R.id.text_title)
	protected TextView mTitleText;

	@Bind(R.id.text_right)
	ImageButton mTextRight;

	private String currentUrl;
	private boolean showRightButton = false;

	String shareContent;
	String shareTitle;
	String shareIcon;
	String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_webview);

		ButterKnife.bind(this);
		StatusBarUtil.setStatusBarColor(ACWebview.this);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.hide();
		}
		showLoading(ACWebview.this);

		Uri uri = getIntent().getData();
		if (uri != null) {
			initialUrl = uri.toString();
		}

		// Checked after the data URI, so a non-empty url extra overrides it.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
			initialUrl = getIntent().getStringExtra("url");
		}
		try {
			showRightButton = getIntent().getBooleanExtra("rightbtn", false);
		}catch (Exception e) {
			Logger.logException(e);
		}


		if (showRightButton) {
			AppState.initShareApi(ACWebview.this);
			mTextRight.setVisibility(View.VISIBLE);
			loadShareData(AppState.getSysToken());
		}

		mWebView.getSettings().setJavaScriptEnabled(true);
		setupWebView();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		WebChromeClient webChromeClient = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				mTitleText.setText(title);
			}
		};
		mWebView.setWebChromeClient(webChromeClient);

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation goes through convertScheme and this WebView, and returning true
				// stops the default handling. currentUrl keeps the link as clicked, before
				// rewriting.
				mWebView.loadUrl(convertScheme(url));
				currentUrl = url;
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Dismisses only on the first finished page; later pages find the field null.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		};

		this.initialUrl = convertScheme(this.initialUrl);
		mWebView.setWebViewClient(webViewClient);
		this.currentUrl = this.initialUrl;

		isAllowedUrl(currentUrl);
		mWebView.loadUrl(this.initialUrl);
	}

	@OnClick(R.id.text_right)
	public void titleRight() {
		// Uses the four values stored by loadShareData. Until its reply arrives, they are null.
		CommonUtils.shareToAllPlatforms(ACWebview.this,
				shareContent, shareTitle, shareUrl,
				new UMImage(ACWebview.this, shareIcon));
	}

	@OnClick(R.id.text_back)
	public void back() {
		this.onBackPressed();
	}

	private String convertScheme(String url) {
		if (!TextUtils.isEmpty(url) && url.startsWith(YOYO_SCHEME)) {
			url = "http://" + url.substring(YOYO_SCHEME.length());
		}
		return url;
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		mWebView.registerHandler(handlerName, handler);
	}

	private void setupWebView() {
	}

	public void callHandler(String handlerName, String data,
			CallBackFunction callback) {
		mWebView.callHandler(handlerName, data, callback);
	}

	// Every URL is currently allowed.
	private boolean isAllowedUrl(String url) {
		return true;
	}

	/**
	 * POSTs the token plus common params to API_HOST/Share/MyAchieve. On errno 0 it stores title,
	 * icon, content and url from data. Any other errno shows errmsg as a toast, and a missing key
	 * throws and shows the generic server-error toast. A network failure shows the Volley error
	 * message.
	 */
	public void loadShareData(String sysToken) {
		JSONObject params = new JSONObject();
		try {
			params.put("token", sysToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GzipJsonRequest request = new GzipJsonRequest(
				Request.Method.POST,
				AppConfig2.API_HOST + 
						"/Share/MyAchieve",
				CommonUtils.addCommonParams(params),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								handleResponse(response);
							}

							public void handleResponse(JSONObject response) {
								try
								{
									switch (response.optInt("errno")) {
										case 0:
											JSONObject data = response
													.getJSONObject("data");
											shareTitle = data
													.getString("title");
											shareIcon = data
													.getString("icon");
											shareContent = data
													.getString("content");
											shareUrl = data.getString("url");
											break;
										default:
											AppUtil.showToast(ACWebview.this,
													response.optString("errmsg"));
									}
								}
								catch (Exception e)
								{
									AppUtil.showToast(ACWebview.this,
											getString(R.string.http_error_server));
								}

							}
						}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtil.showToast(ACWebview.this,
								VolleyErrors.getErrorMessage(error));

					}
				});
		GlobalApplication.getInstance2().addToRequestQueue(request, requestTag);
	}

	protected String buildShareParams() {
		JSONObject params = null;
		// Passes null as the base object, so the output holds only what addCommonParams builds.
		params = CommonUtils.addCommonParams(params);
		String postData = params.toString();
		return postData;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels only when the activity is leaving for good, so a pause for another screen lets
		// the share request finish. Cancelling also stops and drops the queue for this tag.
		if (this.isFinishing()) {
			GlobalApplication.getInstance2().cancelPendingRequests(requestTag);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog window does not stay attached to a
		// destroyed activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
		// The WebView is destroyed after super, and the fields are nulled so the activity drops
		// its references to the views.
		mWebView.destroy();
		mWebView = null;
		mTitleText = null;
		mTextRight = null;
	}

	private static void showLoading(Context context) {
		// Any earlier dialog, possibly from another instance, is dismissed before a new one
		// replaces the static field.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		Loading loadingView = new Loading(context).setTip(R.string.g_loading);
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		loadingDialog = new CustomDialog.CustomDialogBuilder(context)
				.setTitleHidden(true)
				.setDividerVisible(true)
				.setCustomViewWithParams(loadingView, params)
				.createWithStyle(R.style.global_dialog_trans);

		// Back can dismiss the dialog, but touching outside it cannot.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

}
