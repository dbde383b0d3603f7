package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message shown as a toast.
 */
public class MessageToast {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
