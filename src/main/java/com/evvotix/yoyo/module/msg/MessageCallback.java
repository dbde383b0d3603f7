package com.evvotix.yoyo.module.msg;

/**
 * 接收消息回调
 */
public interface MessageCallback {

    /**
     * Neither callback carries data; implementers read current state themselves.
     */
    public void onUpdate();

    public void onReset();
}
