/*
 * Receives push broadcasts whose extras carry a JSON payload and, unless the stored push setting
 * turns them off, posts a notification that opens ACMain with that payload attached. onReceive
 * parses the payload and hands it to showNotification. showNotification builds a launcher Intent
 * carrying the "goto" value and the full JSON, wraps it in a one-off PendingIntent and posts it
 * through NotificationManager. The notification id comes from lastNotificationId, which every post
 * advances.
 */
package com.evvotix.yoyo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.bitmap.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private final static String TAG = "PushReceiver";

    private final static int NOTIFICATION_GROUP_ID = 3121299;
    /**
     * Starts at -1, so one receiver instance posts with ids -1, 3121299, 3121300, 3121299, 3121300
     * and so on; from the fourth post on, each post replaces the one shown two posts before it.
     */
    private int lastNotificationId = -1;

    /**
     * The same name is used for the payload field that is read and for the extra on the launch
     * Intent.
     */
    public static final String GOTO_KEY = "goto";
    public static final String MESSAGE_URL = "shanshou://message";
    public static final String SLIM_HERO_URL = "shanshou://slimHero";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "Get Push Message");
        try {
            intent.getAction();
            intent.getExtras().getString("com.avos.avoscloud.Channel");
            // Missing extras or a missing Data string end in the generic catch, and malformed JSON
            // is logged as a JSONException; in both cases no notification is shown.
            JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
            showNotification(context, null, json);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException: " + e.getMessage());
        } catch (Exception e) {
			Logger.error(TAG, e.toString());
        }
    }

    private void handleData(JSONObject json){
    }

    /**
     * 通过通知栏的方式显示推送消息到前端
     */
    private void showNotification(Context context, String channel,
                                  JSONObject json) throws ClassNotFoundException, JSONException {

        // A missing setting defaults to "1", so notifications stay on until some other value is
        // stored.
        String vResult = AppState.getSettingsStore().getShared(AppConfig2.KEY_PUSH_NOTIFY, "1");
        if (vResult.equals("1")) {
            MobclickAgent.onEvent(context, "show_notification");
            Notification notification;
            Resources res = context.getResources();
            String notificationTitle = res.getString(R.string.app_name);
            // optString returns "" when "alert" is absent, so the notification then has only a
            // title.
            String notificationText = json.optString("alert");

            Intent push;
            PendingIntent pi = null;

            push = new Intent(context, ACMain.class);
            push.setAction(Intent.ACTION_MAIN);
            push.addCategory(Intent.CATEGORY_LAUNCHER);
            push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            push.putExtra(GOTO_KEY, json.optString(GOTO_KEY));
            push.putExtra("data", json.toString());

            if (push != null) {
                // Intents that differ only in extras count as equal when PendingIntents are
                // matched, and FLAG_UPDATE_CURRENT would then overwrite the extras of earlier
                // notifications. A unique action for each post keeps each notification's payload
                // separate.
                push.setAction(String.valueOf(System.nanoTime()));
                pi = PendingIntent.getActivity(context,
                            (int) SystemClock.uptimeMillis(),
                            push,
                            PendingIntent.FLAG_UPDATE_CURRENT);


                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentIntent(pi)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapUtils.decodeResource(R.mipmap.ic_launcher, 1, Bitmap.Config.ARGB_8888))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationText);
                notification = builder.getNotification();
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(lastNotificationId, notification);

                if (lastNotificationId == NOTIFICATION_GROUP_ID) {
                    lastNotificationId++;
                } else {
                    lastNotificationId = NOTIFICATION_GROUP_ID;
                }
            }
        }
    }
}
