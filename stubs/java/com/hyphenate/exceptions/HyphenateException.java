// Stand-in for the Hyphenate (Easemob) chat SDK (not rebuilt): the checked failure of a
// blocking request, with an EMError code.
package com.hyphenate.exceptions;

import com.hyphenate.EMError;

public class HyphenateException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public HyphenateException(String description) {
        this(EMError.GENERAL_ERROR, description);
    }

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
