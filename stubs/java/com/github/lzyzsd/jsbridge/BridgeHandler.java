// Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge, not served by any registry):
// the handler a page's bridge call is routed to. The app's own BridgeWebView does the routing.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
