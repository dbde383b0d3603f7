/*
 * Runs a sticky background service that reports a stored crash record to the server. On creation,
 * and whenever the APP_CRASHED broadcast arrives, dealExceptionData reads the record saved under
 * SYS_EXCEPTION_DATA_TAG. For a crash_when_running record it posts the partner's uid to
 * /Runner/notifyPtnLeave, then empties the stored record. The service registers its CrashReceiver
 * in onCreate, unregisters it in onDestroy and then requests a new start of itself.
 */
package com.evvotix.yoyo.module.guard;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.common.model.YoYoExceptionData;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GuardService extends Service {
    private static final String TAG = "GuardService";
    private CrashReceiver crashReceiver = new CrashReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        //记录程序开始时间
        Log.d("time_test", System.currentTimeMillis() + "__GuardService——CREATE_START__" + "\n");

        dealExceptionData();

        Logger.info(TAG, "onCreate");

        crashReceiver.registerReceiver(this);

        Log.d("time_test", System.currentTimeMillis() + "__GuardService——CREATE_END__" + "\n");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not used.
        return START_STICKY;
    }

    public GuardService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (crashReceiver != null) {
            crashReceiver.unregisterReceiver(this);
        }
        // Requests a fresh start of this service right after teardown.
        startService(new Intent(this, GuardService.class));
    }


    private static YoYoExceptionData loadExceptionData() {
        // An empty string is passed to YoYoExceptionData when nothing has been stored.
        final String data = AppState.getSettingsStore().getShared("SYS_EXCEPTION_DATA_TAG", "");
        return new YoYoExceptionData(data);
    }

    private static void clearExceptionData() {
        AppState.getSettingsStore().putShared("SYS_EXCEPTION_DATA_TAG", "");
    }

    private static void dealExceptionData() {
        YoYoExceptionData exceptionData = loadExceptionData();
        Logger.info(TAG, "dealExceptionData:" + exceptionData.toString());

        if (exceptionData != null) {
            switch (exceptionData.type) {

                case crash_when_running:
                    reportCrash(exceptionData.data);
                    break;
            }
        }
        // The record is cleared whatever its type, so a later call from onCreate or the broadcast
        // does not report the same stored crash again.
        clearExceptionData();
    }


    private static void reportCrash(JSONObject exceptionData) {
        // Missing keys give empty strings from optString, so the request still goes out, with an
        // empty uid.
        final String fromUid = exceptionData.optString("fromUser");
        final String toUid = exceptionData.optString("toUser");
        notifyPartnerLeave(fromUid, toUid);
    }


    private static void notifyPartnerLeave(final String fromUid, final String toUid) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("to", toUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The payload, extended by CommonUtils.addCommonParams, is sent as a POST through the
        // Volley queue, so dealExceptionData clears the record without waiting for the reply.
        final GzipJsonRequest req = new GzipJsonRequest(Request.Method.POST, AppConfig2.host + "/Runner/notifyPtnLeave", CommonUtils.addCommonParams(payload), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    Logger.info(TAG, response.toString());

                    switch (response.optInt("errno")) {

                        case 0:
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the record is already cleared, so this crash is not
                // sent again on a later call.
                Logger.logException(error);
            }
        });

        GlobalApplication.getInstance2().addToRequestQueue(req, TAG);
    }


    private static class CrashReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or empty action becomes an empty string, so the switch on a String does not
            // throw.
            String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
            switch (action) {
                case "com.evvotix.yoyo.action.APP_CRASHED":
                    dealExceptionData();
                    break;
            }
        }

        public void registerReceiver(Context content) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvotix.yoyo.action.APP_CRASHED");
            // Registered on the Context rather than a LocalBroadcastManager, so it takes
            // system-wide broadcasts with this action.
            content.registerReceiver(this, filter);
        }

        public void unregisterReceiver(Context content) {
            try {
                // Android throws IllegalArgumentException when the receiver is not registered;
                // that case is ignored.
                content.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
