package com.wq.runlibrary.service;

/**
 * Receives the run engine's log lines (a tag and a message), e.g. to show them on screen.
 */
public interface LogListener {
    void sendLog(String tag, String msg);
}
