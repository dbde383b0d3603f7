/*
 * Hosts a web page inside an activity and links it to native code through a JavaScript bridge.
 * onCreate shows a shared loading dialog and registers a local network receiver. It then loads the
 * address from the intent, or the bundled offline page when there is no connection. The page can
 * ask for the token and offline state, and signals contentReady to close the dialog. Native code
 * pushes a ready event and network changes through callHandler. onDestroy closes the dialog and
 * unregisters the receiver.
 */
package com.evvotix.yoyo.module.hybrid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.Loading;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebview extends BaseACCompat implements HybridWebViewApi {
    private static final String TAG = "BaseWebview";
    public static final String SCHEME = "yoyo://";
    /**
     * Bundled asset shown instead of the target address when the device has no network at start.
     */
    private static final String OFFLINE_URL = "file:///android_asset/offline.html";

    @Bind(R.id.btn_back)
    protected ImageButton mTextLeft;

    @Bind(R.id.text_right)
    protected ImageButton mImageRight;

    @Bind(R.id.text_title)
    protected TextView mTitleText;

    @Bind(R.id.webView)
    protected BridgeWebView mWebView;
    /**
     * Address opened at start and reloaded by the network receiver when the connection comes back.
     */
    private String url;

    /**
     * Static, so it is shared by every instance: opening a second page dismisses the first page's
     * dialog and replaces it.
     */
    static CustomDialog loadingDialog;

    private NetworkChangeReceiver receiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_webview);
        ButterKnife.bind(this);

        // The dialog stays until the page calls contentReady or the activity is destroyed.
        showLoadingDialog(this);


        receiver = new NetworkChangeReceiver(this);
        // The receiver keeps only a weak reference to this activity and is removed in destroy.
        receiver.register(this);

        final Uri data = this.getIntent().getData();

        if (data != null) {
            url = data.toString();
        }

        // A non-empty url extra takes precedence over the intent's data URI.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            url = getIntent().getStringExtra("url");
        }

        mWebView.getSettings().setJavaScriptEnabled(true);

        //增加 handler
        registerJsHandlers();

        //滑动条样式
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Shows the page's own title in the title bar as soon as the web view reports it.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTitleText.setText(title);
            }
        };
        mWebView.setWebChromeClient(wvcc);


        // With no address from either source nothing is loaded and the loading dialog remains.
        if (!TextUtils.isEmpty(url)) {
            if (CommonUtils.isNetworkConnected(mWebView.getContext())) {
                mWebView.loadUrl(url);
            } else {
                mWebView.loadUrl(OFFLINE_URL);
            }
        }
    }

    @OnClick(R.id.btn_back)
    public void back() {
        this.onBackPressed();
    }




    @Override
    public void registerHandler(String name, BridgeHandler handler) {
        mWebView.registerHandler(name, handler);
    }

    private void registerJsHandlers() {
        //提供接口给H5, 获取token
        registerHandler("getToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // Replies with getToken's JSON text; the data sent by the page is ignored.
                callback.onCallBack(getToken());
            }
        });

        registerHandler("isOffline", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // Replies "0" when connected and "1" when offline.
                callback.onCallBack(CommonUtils.isNetworkConnected(getApplicationContext()) ? "0" : "1");
            }
        });


        registerHandler("contentReady", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                //隐藏加载框
                if (loadingDialog != null) {
                    // Clearing the static field after dismissing lets onDestroy and later calls
                    // see that no dialog is open.
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });

    }


    @Override
    public void callHandler(final String handlerName, String data, final CallBackFunction callback) {
        mWebView.callHandler(handlerName, data, callback);
    }

    protected void notifyWebReady(final JSONObject extra) {

        // When extra is given, the fields below are written into that same object, replacing any
        // online, host or token keys it already has.
        JSONObject params = extra;
        if (params == null) {
            params = new JSONObject();
        }

        try {
            params.put("online", CommonUtils.isNetworkConnected(this) ? 1 : 0);
            params.put("host", AppConfig2.host);
            params.put("token", this.getToken());

            // The reply from the page is only logged.
            callHandler("yoyoNativeReady", params.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Logger.info("==================", data);
                }
            });
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    protected void sendReadyEvent() {
        notifyWebReady(null);
    }

    @Override
    public String getToken() {
        // The token handed to the page is the string form of the common request parameters.
        return CommonUtils.addCommonParams(null).toString();
    }

    @Override
    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    public void destroy() {
        // Only unregisters the network receiver.
        if (receiver != null) {
            receiver.unregister(this);
        }
    }

    @Override
    public void setPageStartedListener(PageEventListener listener) {

    }

    @Override
    public void setPageFinishedListener(PageEventListener listener) {

    }

    @Override
    public void setProgressListener(PageEventListener listener) {

    }

    @Override
    protected void onDestroy() {
        // Closing the dialog before the activity goes away avoids leaving a shown dialog attached
        // to a finished activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        destroy();
        super.onDestroy();
    }

    private static void showLoadingDialog(Context context) {
        // An earlier dialog, possibly from another instance, is dismissed before the shared field
        // is replaced.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        Loading result = new Loading(context).setTip(R.string.g_loading);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        loadingDialog = new CustomDialog.CustomDialogBuilder(context)
                .setTitleHidden(true)
                .setDividerVisible(true)
                .setCustomViewWithParams(result, params)
                .createWithStyle(R.style.global_dialog_trans);

        loadingDialog.setCanceledOnTouchOutside(false);
        // Touches outside do not close it, but the back key can.
        loadingDialog.setCancelable(true);

        loadingDialog.show();
    }

    private static class NetworkChangeReceiver extends BroadcastReceiver {

        /**
         * A weak reference, so a registered receiver does not keep a finished activity from being
         * collected; broadcasts arriving after collection are ignored.
         */
        WeakReference<BaseWebview> webviewRef;

        public NetworkChangeReceiver(BaseWebview webview) {
            this.webviewRef = new WeakReference<BaseWebview>(webview);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
            BaseWebview ac = webviewRef.get();

            if (ac != null) {
                switch (action) {
                    case "com.evvotix.yoyo.action.NETWORK_CHANGED":
                        try {
                            JSONObject params = new JSONObject();

                            // On reconnect the original address is loaded again, so a page that
                            // fell back to the offline asset recovers; in both cases the page is
                            // told the state through onNetworkChange.
                            if (CommonUtils.isNetworkConnected(ac)) {
                                params.put("offline", false);
                                ac.loadUrl(ac.url);
                            } else {
                                params.put("offline", true);
                            }

                            //通知WEB
                            ac.callHandler("onNetworkChange", params.toString(), null);

                        } catch (JSONException e) {
                            Logger.logException(e);
                        }
                        break;
                }
            }
        }

        LocalBroadcastManager localBroadcastManager = null;

        /**
         * Created lazily once and reused, so register and unregister act on the same
         * LocalBroadcastManager.
         */
        private LocalBroadcastManager getBroadcastManager(Context context) {
            if (localBroadcastManager == null) {
                localBroadcastManager = LocalBroadcastManager.getInstance(context);
            }
            return localBroadcastManager;
        }

        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvotix.yoyo.action.NETWORK_CHANGED");
            // LocalBroadcastManager delivers only broadcasts sent through it inside this app
            // process.
            getBroadcastManager(context).registerReceiver(this, filter);
        }

        public void unregister(Context context) {
            try {
                getBroadcastManager(context).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
