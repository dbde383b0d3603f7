package com.evvotix.yoyo.module.hybrid;

import android.app.Activity;

import org.json.JSONObject;

/**
 * The older screens' name for a bridged local page (HybridWebView): it loads the page into the
 * BridgeWebView, registers the handlers every page needs and tells the page that the native side
 * is ready, with the screen's own data.
 */
public class JsBridgeHelper extends HybridWebView {

    public JsBridgeHelper(BridgeWebView webView, String url) {
        super(webView, url);
    }

    /** Tells the page the native side is ready, with no data of the screen's own. */
    public void init() {
        sendNativeReadyDefault();
    }

    /** Tells the page the native side is ready, with data for the page. */
    public void sendData(JSONObject data) {
        sendNativeReady(data);
    }

    public void setInitData(JSONObject data) {
        sendNativeReady(data);
    }

    public void setInitParams(JSONObject params) {
        sendNativeReady(params);
    }

    /** Lets the page ask the user to confirm, in a dialog over this screen. */
    public void attach(Activity activity) {
        showConfirmDialog(activity);
    }

    public void setActivity(Activity activity) {
        showConfirmDialog(activity);
    }

    public void release() {
        destroy();
    }
}
