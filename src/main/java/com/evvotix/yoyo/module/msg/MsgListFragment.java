package com.evvotix.yoyo.module.msg;

/**
 * A screen part that lists messages and reloads them when told.
 */
public interface MsgListFragment {

    void refreshList();

    /** The unread count (chat messages and notifications) has changed. */
    void onUnreadChanged();
}
