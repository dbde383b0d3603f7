// Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge, not served by any registry):
// the answer channel a BridgeHandler replies through.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
