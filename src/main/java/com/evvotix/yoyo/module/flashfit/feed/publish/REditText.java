package com.evvotix.yoyo.module.flashfit.feed.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of a post, where a chosen #topic# is appended.
 */
public class REditText extends EditText {

    public REditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
