// Stand-in for the LeanCloud IM v2 SDK (not served): a location message (_lctype -5), with the
// place as its text.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMLocationMessage extends AVIMTypedMessage {

    public AVIMLocationMessage() {
        super(-5);
    }
}
