package com.evvotix.yoyo.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.evvotix.yoyo.AppConfig2;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.api.BaseHttpClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.base.ResultCallback;
import com.evvotix.yoyo.common.control.share.ShareDialog;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.module.account.ACLogin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: request parameters, session, keyboard, network, run maths.
 */
public class CommonUtils {

    private static final Random random = new Random();
    private static Boolean lastConnected;

    /**
     * Adds the parameters every request carries (os, token, t, sk, sign, chn, v) to params, or to
     * a new object when params is null, and returns it. The sign is built as FileUploader builds
     * it.
     */
    public static JSONObject addCommonParams(JSONObject params) {
        if (params == null) {
            params = new JSONObject();
        }
        String token = AppState.getSysToken();
        int sk = 100000 + random.nextInt(899999);
        long t = System.currentTimeMillis() / 1000;
        String v = AppConfig2.getVersionName();
        try {
            params.put("os", "android");
            params.put("token", token);
            params.put("t", t);
            params.put("sk", sk);
            params.put("sign", md5("osandroid" + "sk" + sk + "t" + t + "token" + token + "v" + v + AppState.getSignKey()));
            params.put("chn", AppConfig2.getChannel());
            params.put("v", v);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return params;
    }

    /** Lower-case hex md5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A signed-in user with a token. */
    public static boolean isSessionActive() {
        return AppConfig2.getLoginState() == 1 && !TextUtils.isEmpty(AppState.getSysToken());
    }

    /**
     * False when the server answered that the session is gone (errno -18); a BaseACCompat screen
     * then shows the logout dialog.
     */
    public static boolean checkSession(Context context, JSONObject response) {
        if (JsonHelper.getErrno(response) == BaseHttpClient.reLoginCode) {
            if (context instanceof BaseACCompat) {
                ((BaseACCompat) context).showLogoutDialog();
            }
            return false;
        }
        return true;
    }

    /** Forgets the signed-in user on this device. */
    public static void logout() {
        AppState.setSysToken("");
        AppState.setPhpSessionId("");
        AppState.setLoginState(0);
        AppState.currentUser = null;
        AppConfig2.setUid("0");
        AppConfig2.setNick("");
        AppConfig2.setAvatar("");
        AppConfig2.setGender(0);
        AppConfig2.setBirthday("");
        AppConfig2.setHeight(0);
        AppConfig2.setWeight("0");
    }

    /**
     * Signs out on the server, forgets the user on this device (whatever the server answered),
     * opens the login screen and then calls back.
     */
    public static void logout(final ResultCallback callback) {
        final Context app = GlobalApplication.getInstance2();
        class SignedOut implements Response.Listener<JSONObject>, Response.ErrorListener {
            @Override
            public void onResponse(JSONObject response) {
                done();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                done();
            }

            private void done() {
                logout();
                app.startActivity(new Intent(app, ACLogin.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                callback.onResult();
            }
        }
        SignedOut signedOut = new SignedOut();
        new ApiClient(app, signedOut, signedOut).logout();
    }

    /** Shows the soft keyboard, or hides it when it shows. */
    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /** A character outside ASCII counts 2, others 1. */
    public static int getDisplayLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** Converts a size given on the 720 px wide design to pixels of this screen. */
    public static int designWidthToPx(int designPx) {
        return designPx * AppConfig2.getScreenWidth() / 720;
    }

    /** Reports an analytics event with its attributes. */
    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }

    /** Tabs that fit the screen's width share it; more scroll. */
    public static void setTabModeByWidth(Context context, TabLayout tabs) {
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        int width = 0;
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width += strip.getChildAt(i).getMeasuredWidth();
        }
        tabs.setTabMode(width > context.getResources().getDisplayMetrics().widthPixels ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideKeyboard(focus);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the GPS provider is switched on, as an outdoor run needs. */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** True unless the default locale's country measures in miles (US, Liberia, Myanmar). */
    public static boolean isMetric() {
        String country = Locale.getDefault().getCountry();
        return !("US".equals(country) || "LR".equals(country) || "MM".equals(country));
    }

    /** The type of the active connection (ConnectivityManager.TYPE_WIFI, ...), -1 when offline. */
    public static int getNetworkType(Context context, boolean unused) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /** True when the connection is as it was at the previous call. */
    public static synchronized boolean shouldIgnoreNetworkChange(Context context) {
        boolean connected = isNetworkConnected(context);
        boolean same = lastConnected != null && lastConnected == connected;
        lastConnected = connected;
        return same;
    }

    /** Opens the share board with every platform. */
    public static void shareToAllPlatforms(Activity activity, String content, String title, String url, UMImage image) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setShareContent(title, content, url, image == null ? null : image.toUrl());
        dialog.show();
    }

    /** Pace between two points in seconds per kilometre; 0 when no distance lies between them. */
    public static double calculateSpeed(Position next, Position current) {
        double metres = Double.parseDouble(next.metre) - Double.parseDouble(current.metre);
        if (metres <= 0) {
            return 0;
        }
        return (next.second - current.second) / (metres / 1000.0);
    }

    /** Distance in metres walked in the given number of steps. */
    public static double stepsToMeters(int steps) {
        return steps * 0.7;
    }

    /** Kilocalories for a distance in metres at the user's weight. */
    public static int calories(double metres) {
        float weight = Float.parseFloat(AppConfig2.getWeight());
        if (weight <= 0) {
            weight = 60f;
        }
        return (int) (weight * (metres / 1000.0) * 1.036);
    }

    /** Metres as kilometres with two decimals, e.g. 1234 gives "1.23". */
    public static String kmFromMetres(double metres) {
        return String.format(Locale.US, "%.2f", metres / 1000.0);
    }

    /** A number's text with two decimals, e.g. "1.2345" gives "1.23"; text that is no number stays as it is. */
    public static String formatTwoDecimals(String number) {
        try {
            return String.format(Locale.US, "%.2f", Double.parseDouble(number));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /** Pace for a distance in km and a time in seconds, as 5'30''. */
    public static String formatPace(double km, double seconds) {
        if (km <= 0) {
            return "00'00''";
        }
        int perKm = (int) (seconds / km);
        return String.format(Locale.US, "%02d'%02d''", perKm / 60, perKm % 60);
    }

    /** Whether the activity of that class name is at the top of the app's task. */
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    /** Whole seconds as mm:ss, or HH:mm:ss from one hour on; "65" gives "01:05". */
    public static String formatSeconds(String seconds) {
        long total = TextUtils.isEmpty(seconds) ? 0 : Long.parseLong(seconds);
        if (total >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total % 3600 / 60, total % 60);
        }
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }

    /** A duration in seconds as formatSeconds shows it: 65.4 gives "01:05". */
    public static String formatTimeSeconds(double seconds) {
        return formatSeconds(String.valueOf((long) seconds));
    }

    /** A pace in seconds per kilometre as minutes and seconds: "330" gives 05'30''. */
    public static String formatMinuteSecond(String seconds) {
        long total = TextUtils.isEmpty(seconds) ? 0 : (long) Double.parseDouble(seconds);
        return String.format(Locale.US, "%02d'%02d''", total / 60, total % 60);
    }

    /** A number as text without the zeros that end its fraction: "8.50" gives "8.5", "8.0" gives "8". */
    public static String trimTrailingZeros(String number) {
        return number.contains(".") ? number.replaceAll("0+$", "").replaceAll("\\.$", "") : number;
    }

    /** A time in milliseconds (as text) as its local date and minute: "yyyy-MM-dd HH:mm". */
    public static String formatTimestamp(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    /**
     * The colour of a track piece run at pace against the average pace: green when a tenth or
     * more faster, red when a tenth or more slower, amber between.
     */
    public static int getSpeedColor(int pace, int averagePace) {
        if (pace <= averagePace * 0.9) {
            return 0xff2ecc71;
        }
        return pace >= averagePace * 1.1 ? 0xffe74c3c : 0xfff1c40f;
    }

    /** Reports the end of an event page to the analytics service, as an event of that name. */
    public static void onPageEnd(Context context, String page) {
        MobclickAgent.onEvent(context, page);
    }

    /** The last path segment of a url: "http://h/a/b.amr" gives "b.amr". */
    public static String getFileName(String url) {
        return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
    }
}
