// Stand-in for the LeanCloud IM v2 SDK (not served): the outcome of a conversation request.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {

    public abstract void done(AVIMException e);
}
