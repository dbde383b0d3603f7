package com.avoscloud.leanchatlib.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

/** A message the user clicked in the list, to send again when it failed. */
public class MessageResendEvent {

    public AVIMMessage message;
}
