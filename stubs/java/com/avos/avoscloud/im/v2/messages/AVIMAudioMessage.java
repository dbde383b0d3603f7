// Stand-in for the LeanCloud IM v2 SDK (not served): a voice message (_lctype -3).
package com.avos.avoscloud.im.v2.messages;

import java.io.IOException;

public class AVIMAudioMessage extends AVIMFileMessage {

    public AVIMAudioMessage(String localPath) throws IOException {
        super(-3, localPath);
    }
}
