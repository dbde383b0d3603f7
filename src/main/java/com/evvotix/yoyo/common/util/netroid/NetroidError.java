package com.evvotix.yoyo.common.util.netroid;

/** Why a request failed: the server's status or the I/O error. */
public class NetroidError extends Exception {

    public NetroidError(String message) {
        super(message);
    }

    public NetroidError(Throwable cause) {
        super(cause);
    }
}
