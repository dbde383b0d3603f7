// Stand-in for the LeanCloud storage SDK (not served, a cloud service): the failure of a request.
package com.avos.avoscloud;

public class AVException extends Exception {

    private static final long serialVersionUID = 1L;

    public AVException(String message) {
        super(message);
    }
}
