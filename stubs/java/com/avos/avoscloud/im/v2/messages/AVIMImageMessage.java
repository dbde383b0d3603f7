// Stand-in for the LeanCloud IM v2 SDK (not served): an image message (_lctype -2).
package com.avos.avoscloud.im.v2.messages;

import java.io.File;
import java.io.IOException;

public class AVIMImageMessage extends AVIMFileMessage {

    private final File localFile;

    public AVIMImageMessage(String localPath) throws IOException {
        super(-2, localPath);
        localFile = new File(localPath);
    }
}
