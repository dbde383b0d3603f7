package com.evvotix.yoyo.module.hybrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A WebView with a two-way bridge to page script. The page (assets/bridge.js) calls native
 * handlers through the JavaScript interface "YoyoNative" and registers its own handlers on
 * window.YoyoJSBridge, which native code calls with evaluateJavascript. Answers travel back
 * through callback ids.
 */
public class BridgeWebView extends WebView {

    public static final String JS_INTERFACE = "YoyoNative";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private long nextCallbackId = 0;
    private PageEventListener pageStarted;
    private PageEventListener pageFinished;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), JS_INTERFACE);
        setWebViewClient(new WebViewClient());
    }

    /** Lets page script call handlerName; the handler answers through its CallBackFunction. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls a handler the page registered; its answer reaches callback. */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        String callbackId = "";
        if (callback != null) {
            callbackId = "native_" + (++nextCallbackId);
            callbacks.put(callbackId, callback);
        }
        evaluateJavascript("window.YoyoJSBridge && YoyoJSBridge._call(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data == null ? "" : data) + "," + JSONObject.quote(callbackId) + ")", null);
    }

    public void setOnPageStarted(PageEventListener listener) {
        pageStarted = listener;
    }

    public void setOnPageFinished(PageEventListener listener) {
        pageFinished = listener;
    }

    /** The page hooks keep running whichever client a screen sets. */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
                if (pageStarted != null) {
                    pageStarted.onPageEvent(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
                if (pageFinished != null) {
                    pageFinished.onPageEvent(view, url);
                }
            }
        });
    }

    /** What page script reaches as window.YoyoNative; each call is handled on the main thread. */
    public class NativeSide {

        /** The page calls a native handler; callbackId, when not empty, receives the answer. */
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            if (callbackId != null && !callbackId.isEmpty()) {
                                evaluateJavascript("window.YoyoJSBridge && YoyoJSBridge._response("
                                        + JSONObject.quote(callbackId) + ","
                                        + JSONObject.quote(answer == null ? "" : answer) + ")", null);
                            }
                        }
                    });
                }
            });
        }

        /** The page answers a call that native code made with callHandler. */
        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callback = callbacks.remove(callbackId);
                    if (callback != null) {
                        callback.onCallBack(data);
                    }
                }
            });
        }
    }
}
