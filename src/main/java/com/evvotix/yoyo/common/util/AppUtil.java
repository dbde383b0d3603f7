/*
 * Static helpers for toasts, for launches routed through ACBridge, for a login gate and for
 * dp-to-pixel conversion. Every toast path ends in a showToastSafe overload, which swallows any
 * RuntimeException that Toast throws. The overloads without a Context use
 * GlobalApplication.getInstance2() instead.
 */
package com.evvotix.yoyo.common.util;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.evvotix.yoyo.ACBridge;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.module.account.ACLogin;

public class AppUtil {

    public static void showToast(Context context, int textId) {
        String text = context.getString(textId);
        showToastSafe(context, text);
    }

    public static void showToast(int textId) {
        Context context = GlobalApplication.getInstance2().getApplicationContext();
        showToast(context, textId);
    }

    public static void showToast(Context context, String text) {
        showToastSafe(context, text);
    }

    public static void showToast(String text) {
        showToastSafe(text);
    }

    public static void showToastSafe(Context context, String text) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
        }
    }

    public static void showToastSafe(String text) {
        try {
            Toast.makeText(GlobalApplication.getInstance2(), text, Toast.LENGTH_SHORT).show();
        }catch (RuntimeException e) {
        }
    }

    public static void startBridgeActivity(Context fromContext, String toClassName) {
        Intent intent = new Intent(fromContext, ACBridge.class);
        intent.putExtra("to", toClassName);
        fromContext.startActivity(intent);
    }

    public static void startBridgeActivity(Context fromContext, Intent toIntent) {
        // The target class name is read before setClass because setClass replaces the component.
        // The intent must be explicit, since getComponent() is dereferenced here.
        toIntent.putExtra("to", toIntent.getComponent().getClassName());
        toIntent.setClass(fromContext, ACBridge.class);
        fromContext.startActivity(toIntent);
    }

    /**
     * Returns true only when a session is active. Otherwise it stores launchIntent in
     * AppState.launchIntent, opens ACLogin and returns false; the one-argument overload stores
     * null.
     */
    public static boolean requireLogin(Context fromContext, Intent launchIntent) {
        boolean ret = false;
        if (CommonUtils.isSessionActive()) {
            ret = true;
        } else {
            AppState.launchIntent = launchIntent;
            Intent loginIntent = new Intent(fromContext, ACLogin.class);
            fromContext.startActivity(loginIntent);
        }
        return ret;
    }

    public static boolean requireLogin(Context fromContext){
        return requireLogin(fromContext, null);
    }

    public static int dpToPx(Context ctx, int dps) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);

        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dps * metrics.density + 0.5f);
    }
}
