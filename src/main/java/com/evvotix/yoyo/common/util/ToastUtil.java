/*
 * Shows short toasts; show takes a string resource and reads it through the application instance,
 * so no activity is needed.
 */
package com.evvotix.yoyo.common.util;

import android.content.Context;
import android.widget.Toast;

import com.evvotix.yoyo.GlobalApplication;

/** Short toasts. */
public class ToastUtil {

    public static void show(int textId) {
        showText(GlobalApplication.getInstance2(), GlobalApplication.getInstance2().getString(textId));
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
