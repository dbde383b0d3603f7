// Stand-in for the LeanCloud IM v2 SDK (not served, a cloud service): the failure of an IM request.
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {

    private static final long serialVersionUID = 1L;

    public AVIMException(String message) {
        super(message);
    }
}
