/*
 * Shows a web page in a bridge-enabled WebView under the activity's own toolbar, loading either
 * the url extra or a default page built from the web base URL. onCreate binds the views and tags
 * the user agent. It then wraps the WebView in a HybridWebView for the chosen URL and registers
 * two JavaScript handlers. One handler lets the page share through a reused dialog whose results
 * go back through a shareCallback call. The other opens another URL in a new instance of this
 * activity, with common query parameters appended. onDestroy tears down the wrapper and the
 * WebView.
 */
package com.evvotix.yoyo.module.flashfit.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.share.ShareDialog;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

public class ACLuckGift extends BaseACCompat {

    @Bind(R.id.webView)
    BridgeWebView mWebView;
    @Bind(R.id.toolbar)
    Toolbar mToolBar;

    private HybridWebView hybridWebView;
    ShareDialog shareDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_exp_detail);
        ButterKnife.bind(this);

        final ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.hide();
        }

        // The title comes straight from the "title" extra, which goUrlPage sets when it opens a
        // new instance.
        addTitleText(mToolBar, getIntent().getStringExtra("title"));
        mToolBar.setNavigationIcon(R.mipmap.ic_back);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The user agent becomes the default string followed by "; YOYO", changed before
        // HybridWebView is constructed with the page URL.
        String ua = mWebView.getSettings().getUserAgentString();
        // 设置添加ua
        mWebView.getSettings().setUserAgentString(ua + "; YOYO");
        hybridWebView = new HybridWebView(mWebView, getPageUrl());
        registerJsHandlers();
    }

    public String getPageUrl() {
        // Uses the url extra when present. Otherwise it builds the default page with output=2, the
        // app channel and the current time in milliseconds, the same parameters appendCommonParams
        // adds.
        String url = getIntent().getStringExtra("url");
        if(TextUtils.isEmpty(url)) {
            url = AppConfig2.WEB_BASE_URL+"/Bonus/LuckDraw?output=2&chn="+AppConfig2.getChannel()+"&visitDstTime="+System.currentTimeMillis();
        }
        return url;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // The share item is inflated but hidden; sharing here is started by the page through the
        // share handler instead.
        menu.findItem(R.id.action_share).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    // 注册H5 调用JS方法
    private void registerJsHandlers(){
        JSONObject json = new JSONObject();

        // An empty JSON object is sent as the ready signal before either handler is registered.
        hybridWebView.sendNativeReady(json);

        hybridWebView.registerHandler("share", new BridgeHandler(){
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Any non-empty payload goes to showShareDialog; an empty one gets a flag -1 reply
                // through the callback and no dialog.
                if (data.length() > 0) {
                    showShareDialog(data);
                } else {
                    callBack.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });

        hybridWebView.registerHandler("goUrlPage", new BridgeHandler(){

            @Override
            public void handler(String data, CallBackFunction callBack) {
                // The payload must be a JSON object with url and title; a parse failure is only
                // printed and the callback is not invoked.
                if (data.length() > 0) {
                    try {
                        JSONObject paramJson = new JSONObject(data);
                        String url = JsonHelper.optString(paramJson, "url");
                        String title = JsonHelper.optString(paramJson, "title");
                        Intent intent = new Intent(getActivityContext(), ACLuckGift.class);
                        intent.putExtra("url", appendCommonParams(url));
                        intent.putExtra("title", title);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    callBack.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });


    }

    public String appendCommonParams(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        // Picks & when the URI already has a query, so "/a?x=1" becomes "/a?x=1&output=2&chn=..."
        // while "/a" becomes "/a?output=2&chn=..."; empty or null input is returned unchanged.
        String sep = uri.contains("?") ? "&" : "?";
        return uri + sep + "output=2&chn="+AppConfig2.getChannel()+"&visitDstTime="+System.currentTimeMillis();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_share){
        }
        return super.onOptionsItemSelected(item);
    }

    public void showShareDialog(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String title = json.optString("title");
            String content = json.optString("content");
            String iconUrl = json.optString("icon");
            String url = json.optString("url");

            // The dialog is created once and kept, so later shares reuse it with new content;
            // malformed JSON or any other failure is logged and no dialog is shown.
            if (shareDialog == null) {
                shareDialog = new ShareDialog(getActivityContext());
                shareDialog.setShareListener(shareListener);
            }
            shareDialog.setShareContent(title, content, url, iconUrl);
            shareDialog.show();
        } catch(Exception e) {
            Logger.logException(e);
        }
    }

    //回调接口
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            // A completed share always calls the page's shareCallback handler with no data, and
            // the reply is ignored.
            hybridWebView.callHandler("shareCallback", null, new CallBackFunction(){

                @Override
                public void onCallBack(String data) {
                }
            });

            Log.i("share", "onResult" + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.i("share", "onError" + platform);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("share", "onCancel" + platform);
            // Of cancelled shares only QQ also calls shareCallback, the same call made on success;
            // errors are only logged.
            if (platform == SHARE_MEDIA.QQ) {
                hybridWebView.callHandler("shareCallback", null, new CallBackFunction(){

                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The hybrid wrapper is destroyed before the WebView it wraps, then both fields are nulled
        // so the activity holds neither.
        hybridWebView.destroy();
        mWebView.destroy();
        hybridWebView = null;
        mWebView = null;
    }
}
