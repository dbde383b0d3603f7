/*
 * Wraps a BridgeWebView so native code and page JavaScript can call each other by name, and shows
 * a loading dialog while the first page loads. Construction enables JavaScript, registers the
 * bridge handlers every page needs, installs a chrome client that forwards progress, and loads
 * either the given URL or a bundled offline page. Whichever comes first, page finish or the page's
 * contentReady call, closes the loading dialog. A reload requested from JavaScript sets a pending
 * flag, so the next contentReady resends the last native-ready payload. destroy must be the last
 * call, because it nulls the web view.
 */
package com.evvotix.yoyo.module.hybrid;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.Loading;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridWebView implements HybridWebViewApi {
    private static final String TAG = "BaseWithoutWebview";

    public static final String YOYO_SCHEME = "yoyo://";
    private static final String OFFLINE_PAGE = "file:///android_asset/offline.html";

    protected BridgeWebView webView;

    private PageEventListener progressListener;

    CustomDialog confirmDialog;

    /**
     * Payload last passed to sendNativeReady, kept so it can be resent after a reload requested
     * from JavaScript; null means only the default fields are sent.
     */
    private JSONObject nativeReadyParams = null;
    private CustomDialog loadingDialog;
    /**
     * Set by the reload handler and cleared by contentReady once the native-ready payload has been
     * resent.
     */
    private boolean reloadPending = false;
    /**
     * Current page URL; loadUrl updates it, so the reload handler loads the latest page rather
     * than the one given at construction.
     */
    private String url;
    private boolean loadWhenOffline = false;


    public HybridWebView(BridgeWebView webViewWithPro) {
        this.initWebView(webViewWithPro, null);
    }

    public HybridWebView(BridgeWebView webViewWithPro, String url) {
        this.initWebView(webViewWithPro, url);
    }

    public HybridWebView(BridgeWebView webViewWithPro, String url, boolean loadWhenOffline) {
        // Must be assigned before initWebView runs, because initWebView reads it to choose between
        // the real URL and the offline page.
        this.loadWhenOffline = loadWhenOffline;
        this.initWebView(webViewWithPro, url);
    }

    private void initWebView(BridgeWebView webViewWithPro, String url) {
        // The loading dialog appears only when a URL is given and the network is up; with no URL
        // nothing loads here, and offline the bundled page is shown instead.
        if (!TextUtils.isEmpty(url) && CommonUtils.isNetworkConnected(webViewWithPro.getContext())) {
            showLoading(webViewWithPro.getContext());
        }
        this.webView = webViewWithPro;
        this.url = url;

        webView.getSettings().setJavaScriptEnabled(true);
        setupHandlers();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        WebChromeClient chromeClient = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100 and goes to the listener set through
                // setProgressListener, if there is one.
                if (progressListener != null) {
                    progressListener.onPageEvent(view, newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(chromeClient);

        if (!TextUtils.isEmpty(this.url)) {
            // With no network and loadWhenOffline false, offline.html loads but this.url keeps the
            // real address, so a later reload from JavaScript targets the real page.
            if (!CommonUtils.isNetworkConnected(webView.getContext()) && !loadWhenOffline) {
                webView.loadUrl(OFFLINE_PAGE);
            } else {
                webView.loadUrl(this.url);
            }
        }
    }


    @Override
    public void registerHandler(String handlerName, BridgeHandler handler) {
        webView.registerHandler(handlerName, handler);
    }


    private void setupHandlers() { // 所有页面都需要的方法注册

        registerHandler("getToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(getToken());

            }
        });

        registerHandler("isOffline", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies "1" when offline and "0" when connected, the inverse of the connectivity
                // check.
                function.onCallBack(CommonUtils.isNetworkConnected(webView.getContext()) ? "0" : "1");
            }
        });

        registerHandler("reload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The flag is set before loading so that the page's next contentReady resends the
                // native-ready payload.
                reloadPending = true;
                // With no stored URL the current page is reloaded; otherwise the stored URL is
                // loaded again, which also leaves the offline page once the network is back.
                if (TextUtils.isEmpty(url)) {
                    webView.reload();
                } else {
                    webView.loadUrl(url);
                }
            }
        });

        registerHandler("contentReady", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Either this handler or the page-finished listener closes the loading dialog;
                // setting the field to null makes the later one do nothing.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (reloadPending) {
                    // Resends the remembered payload; if none was remembered, only the default
                    // fields are sent.
                    sendNativeReady(nativeReadyParams);
                    reloadPending = false;
                }
            }
        });

        // 页面加载完成后，移除进度弹出
        setPageFinishedListener(new PageEventListener() {
            @Override
            public void onPageEvent(WebView view, Object... obj) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

            }
        });

    }


    @Override
    public void callHandler(String action, String jsonStr, CallBackFunction function) {
        webView.callHandler(action, jsonStr, function);
    }

    /**
     * Builds what JavaScript receives under yoyoNativeReady: an online flag of 1 or 0, plus host,
     * token and channel, all added to the caller's object. That same object is stored and changed,
     * so a resend overwrites these four keys with fresh values and keeps the caller's other keys.
     */
    public void sendNativeReady(JSONObject jsonObject) {
        nativeReadyParams = jsonObject;
        // A null argument is stored as null, so a later resend again starts from an empty object.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("online", CommonUtils.isNetworkConnected(webView.getContext()) ? 1 : 0);
            jsonObject.put("host", AppConfig2.host);
            jsonObject.put("token", getToken());
            jsonObject.put("chn", AppConfig2.getChannel());
            callHandler("yoyoNativeReady", jsonObject.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Logger.info("==================", data);
                }
            });
        } catch (JSONException e) {
            // If a put fails, the call is skipped and nothing is sent to JavaScript.
            Logger.logException(e);
        }
    }

    /**
     * Registers the confirm handler and shows nothing by itself. Each confirm call from JavaScript
     * opens a dialog built from the JSON fields content, ok and cancel, and replies "ok" or
     * "cancel" to match the button pressed. The given context is used for every later dialog.
     */
    public void showConfirmDialog(final Context context) {
        registerHandler("confirm", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    // Malformed data throws here and is logged, and JavaScript gets no reply.
                    final JSONObject jsonObject = new JSONObject(data);
                    // Defaults apply only when ok is empty, and then they replace cancel as well:
                    // {"content":"Delete?","cancel":"No"} ends up with both default labels.
                    if (TextUtils.isEmpty(jsonObject.optString("ok"))) {
                        jsonObject.put("ok", "确定");
                        jsonObject.put("cancel", "取消");
                    }
                    CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
                    builder.setDividerVisible(true).setTitleHidden(false).setButtonTextColor(context.getResources().getColor(R.color.text_color_blue))
                            .setMessage(jsonObject.optString("content"));
                    builder.setPositiveButton(jsonObject.optString("ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            function.onCallBack("ok");
                            dialog.cancel();
                        }
                    });
                    builder.setNeutralButton(jsonObject.optString("cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            function.onCallBack("cancel");
                            dialog.cancel();
                        }
                    });
                    // Only one confirm dialog is kept; a second request closes the first before
                    // showing its own, and no reply is sent for the first.
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                    }
                    confirmDialog = builder.create();
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    confirmDialog.setCancelable(true);
                    confirmDialog.show();
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });

    }

    public void sendNativeReadyDefault() {
        sendNativeReady(null);
    }

    @Override
    public String getToken() {
        // The same value backs the getToken bridge handler and the token field of the native-ready
        // payload.
        return CommonUtils.addCommonParams((JSONObject) null).toString();
    }

    @Override
    public void loadUrl(String url) {
        // loadUrl and reload do nothing once destroy has nulled the web view.
        if (webView != null) {
            // Stored so that the reload handler loads this page.
            this.url = url;
            webView.loadUrl(url);
        }
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }


    // 回调

    @Override
    public void setPageStartedListener(PageEventListener listener) {
        webView.setOnPageStarted(listener);
    }

    @Override
    public void setPageFinishedListener(PageEventListener listener) {
        webView.setOnPageFinished(listener);
    }

    @Override
    public void setProgressListener(PageEventListener listener) {
        // Kept in a field rather than passed to the web view, because the chrome client reads this
        // field on every progress change.
        this.progressListener = listener;
    }

    private void showLoading(Context context) {
        Loading loading = new Loading(context).setTip(R.string.g_loading);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The handle is kept so that contentReady, page finish or destroy can close the dialog.
        loadingDialog = new CustomDialog.CustomDialogBuilder(context).setTitleHidden(true).setDividerVisible(true)
                .setCustomViewWithParams(loading, params).createWithStyle(R.style.global_dialog_trans);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Cancelable, so the back key can close it before the page finishes.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    @Override
    public void destroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Clears the progress and page listeners before destroying the web view; after this, only
        // loadUrl and reload accept further calls.
        progressListener = null;
        setPageStartedListener(null);
        setPageFinishedListener(null);
        webView.destroy();
        webView = null;
    }

}
