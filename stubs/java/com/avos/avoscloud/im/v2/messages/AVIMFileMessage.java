// Stand-in for the LeanCloud IM v2 SDK (not served): a message carrying a local file. The file
// must exist; the stand-in has no file service, so the url stays empty and receivers in this
// process read the local path.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AVIMFileMessage extends AVIMTypedMessage {

    private final File file;

    protected AVIMFileMessage(int messageType, String localPath) throws IOException {
        super(messageType);
        file = new File(localPath);
        if (!file.isFile()) {
            throw new FileNotFoundException(localPath);
        }
    }

    public String getFileUrl() {
        return "";
    }

    @Override
    protected void fillContent(JSONObject json) throws JSONException {
        json.put("_lcfile", new JSONObject().put("local", file.getPath()).put("size", file.length()));
    }
}
