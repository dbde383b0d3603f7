// Stand-in for the Hyphenate (Easemob) chat SDK (an AAR with native libraries and a network
// service, not rebuilt): the outcome of an asynchronous request.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
