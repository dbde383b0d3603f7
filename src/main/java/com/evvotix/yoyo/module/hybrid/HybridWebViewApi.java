/*
 * Contract for a web view with a JavaScript bridge: handlers in both directions, page loading, and
 * listeners for page start, finish and progress.
 */
package com.evvotix.yoyo.module.hybrid;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public interface HybridWebViewApi {

    void setPageStartedListener(PageEventListener listener); // page start listener
    void registerHandler(String action, BridgeHandler handler); // js-> native

    void callHandler(String action, String jsonStr, CallBackFunction function); // native->js call

    void setPageFinishedListener(PageEventListener listener); // page finish listener
    String getToken();

    void setProgressListener(PageEventListener listener);

    void reload();

    /**
     * Must be the last call on the view.
     */
    void destroy();

    void loadUrl(String url);
}
