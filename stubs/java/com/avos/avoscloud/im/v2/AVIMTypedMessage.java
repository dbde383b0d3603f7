// Stand-in for the LeanCloud IM v2 SDK (not served): a message of a media type. Its content is
// the JSON the service uses: _lctype (-1 text, -2 image, -3 audio, -5 location), _lctext and,
// for files, _lcfile.
package com.avos.avoscloud.im.v2;

import org.json.JSONException;
import org.json.JSONObject;

public class AVIMTypedMessage extends AVIMMessage {

    private final int messageType;
    private String text;

    protected AVIMTypedMessage(int messageType) {
        this.messageType = messageType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Adds the type's own fields to the content. */
    protected void fillContent(JSONObject json) throws JSONException {
    }

    @Override
    public String getContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("_lctype", messageType);
            if (text != null) {
                json.put("_lctext", text);
            }
            fillContent(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
