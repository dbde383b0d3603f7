/*
 * Shows or hides the soft keyboard through the context's InputMethodManager system service.
 */
package com.avoscloud.leanchatlib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard for a view. */
public class SoftInputUtils {

    public static void showSoftInput(Context context, View view) {
        // SHOW_IMPLICIT is a request the system may decline; the view generally needs focus for
        // the keyboard to appear.
        manager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Context context, View view) {
        // Hiding goes by the view's window token, so a view not attached to a window has no token
        // to hide from.
        manager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager manager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
