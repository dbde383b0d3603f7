/*
 * Sends an activity ping at most once per local calendar day, and not at all in debug builds.
 * reportActive builds a GET URL to the configured host's a.gif with device id, version, OS
 * version, channel, a timestamp in seconds and, when present, the token. It hands that URL to a
 * new thread, where sendPing opens the connection, reads only the response code and disconnects.
 * The day check stores today before anything is sent, so a failed ping is not retried until the
 * next day.
 */
package com.evvotix.yoyo.common.util.stats;

import android.content.Context;
import android.os.Build;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.common.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActivePingReporter {

    public static void reportActive(Context context) {

        if (AppConfig2.debug || hasReportedToday()) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        sb.append(AppConfig2.host + "/a.gif?");
        sb.append("act=active&");
        sb.append("d=" + AppConfig2.getDeviceId() + "&");
        sb.append("v=" + AppConfig2.getVersionName() + "&");
        sb.append("os=android&");
        sb.append("osv=" + Build.VERSION.RELEASE + "&");
        sb.append("from=" + AppConfig2.getChannel() + "&");
        sb.append("t=" + System.currentTimeMillis() / 1000);
        // Tokens of three characters or fewer count as absent and are left out.
        if (AppState.getSysToken().length() > 3) {
            sb.append("&token=" + AppState.getSysToken());
        }

        final String url = sb.toString();

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendPing(url);
            }
        }).start();
    }

    /**
     * Network failures are logged and swallowed, and the connection is disconnected in every case.
     */
    private static void sendPing(String url) {

        HttpURLConnection conn = null;

        try {

            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();

            conn.setRequestMethod("GET");
            conn.setRequestProperty("encoding", "UTF-8");
            // 请求超时时间为3秒钟
            conn.setConnectTimeout(3000);
            conn.setRequestProperty("Connection", "close");
            conn.setUseCaches(false);

            // Reading the response code is what actually sends the request; the body is never
            // read.
            conn.getResponseCode();

        } catch (MalformedURLException e) {
            Logger.logException(e);
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * Compares today's yyyyMMdd string with the stored one. On a mismatch it stores today at once
     * and returns false, so the caller sends once and later calls that day return true. A stored
     * value of one character or less counts as none.
     */
    private static boolean hasReportedToday() {

        String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        String save = AppState.getSysBri();

        if (save.length() > 1 && today.equals(save)) {
            return true;
        } else {
            AppState.setSysBri(today);
            return false;
        }

    }

}
