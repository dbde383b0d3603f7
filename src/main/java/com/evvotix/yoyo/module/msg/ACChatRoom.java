/*
 * Chat screen with run features, built on the base chat activity: it reads the peer id and run
 * flags from the intent to set the input bar, run top bar and record mode, and repeats this on
 * each new intent. Two receivers, registered in onCreate and unregistered in onDestroy, feed it.
 * One fills the top bar's distance and time from run refresh broadcasts. The other shows a
 * one-button notice when a run-back broadcast not sent from the chat arrives while this screen is
 * on top.
 */
package com.evvotix.yoyo.module.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.avoscloud.leanchatlib.event.ConnectionChangeEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarEvent;
import com.avoscloud.leanchatlib.event.LocationClickEvent;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.ConversationStateUtils;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.ActionDialog;
import com.evvotix.yoyo.common.util.CommonUtils;

import java.text.DecimalFormat;

public class ACChatRoom extends BaseACChat {
    private RunRefreshReceiver refreshReceiver;
    private RunBackReceiver runBackReceiver;
    /**
     * isFromRun and isInside keep their last values when getIntent() returns null.
     */
    private boolean isFromRun = false;
    private boolean isInside = false;
    /**
     * A second dialog, separate from the inherited dialog; showDialog keeps at most one of these
     * open by dismissing the old one.
     */
    ActionDialog dialog2 = null;
    private String peerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the layout and chatFragment, which showRunDialog needs through
        // setInputVisible and setRecordEnabled.
        super.onCreate(savedInstanceState);

        refreshReceiver = new RunRefreshReceiver();
        refreshReceiver.register(this);

        runBackReceiver = new RunBackReceiver();
        runBackReceiver.register(this);
        showRunDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showRunDialog();
    }

    @Override
    protected void onResume() {
        ConversationStateUtils.clearNotifications(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered here; their unregister methods swallow the
        // not-registered error, so a second call does no harm.
        if (runBackReceiver != null) {
            runBackReceiver.unregister(this);
        }
        if (refreshReceiver != null) {
            refreshReceiver.unregister(this);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
        }
    }

    /**
     * Shows no dialog; it applies the intent's flags to the input bar, top bar and record mode.
     * Example: IS_FROM_RUN false and RUN_MODE "inside" give a hidden top bar with recording
     * enabled, and a peer id equal to "10000" also hides the input bar.
     */
    private void showRunDialog() {
        Intent intent = getIntent();
        if (intent != null) {
            peerId = intent
                    .getStringExtra(Constants.MEMBER_ID);
            isFromRun = intent.getBooleanExtra(Constants.IS_FROM_RUN, false);
            isInside = "inside".equals(intent.getStringExtra(Constants.RUN_MODE));
        }
        if ("10000".equals(peerId)) {
            setInputVisible(false);
        } else {
            setInputVisible(true);
        }
        setTopBarMode(isFromRun, isInside);
        setRecordEnabled(isFromRun || isInside);
    }

    private class RunBackReceiver extends BroadcastReceiver {
        LocalBroadcastManager broadcastManager = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or empty action becomes "" so the equals checks below never see null.
            String action = TextUtils.isEmpty(intent.getAction()) ? ""
                    : intent.getAction();
            if (action.equals("com.evvotix.yoyo.user.ON_MESSAGE_RUNNER_TOPBAR_COUNT")) {

            } else if (action.equals("com.evvotix.yoyo.action.RUN_BACK_2_SELF")) {
                // RunByMyselfListener in BaseACChat sends this action with "from" set to "chat",
                // so this screen's own run-alone choice shows no notice; other senders get one,
                // and only while the chat screen is the top activity.
                if (!"chat".equals(intent.getStringExtra("from"))) {
                    if (CommonUtils.isTopActivity(context,
                            ACChatRoom.class.getName())) { // 在聊天界面
                        showDialog(0, R.string.iknow,
                                getString(R.string.friend_finish));
                    }
                }
            }
        }

        private LocalBroadcastManager getBroadcastManager(Context context) {
            if (broadcastManager == null) {
                this.broadcastManager = LocalBroadcastManager
                        .getInstance(context);
            }
            return this.broadcastManager;
        }

        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvotix.yoyo.user.ON_MESSAGE_RUNNER_TOPBAR_COUNT");
            filter.addAction("com.evvotix.yoyo.action.RUN_BACK_2_SELF");
            getBroadcastManager(context).registerReceiver(this, filter);
        }

        public void unregister(Context context) {
            try {
                getBroadcastManager(context).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // 未注册时会抛出 IllegalArgumentException
            }
        }
    }

    public void onEvent(InputBottomBarEvent event) {
    }

    public void onEvent(LocationClickEvent event) {
    }

    public void onEvent(ConnectionChangeEvent event) {

    }

    private class RunRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = TextUtils.isEmpty(intent.getAction()) ? ""
                    : intent.getAction();
            switch (action) {
                case "com.evvotix.yoyo.action.RUN_REFRESH":
                    // Missing extras read as 0. The time is divided by 1000 and passed on as a
                    // string, so 65000 becomes "65" for formatSeconds.
                    long useTime = intent.getLongExtra("time", 0);
                    float distance = intent.getFloatExtra("distance", 0);
                    setTopCounts(formatDistance(distance), CommonUtils.formatSeconds(useTime / 1000 + ""));
                    break;
            }
        }

        /**
         * Divides by 1000 to two decimals, except that any value strictly between 0 and 10 shows
         * "0.01" instead of "0.00": 5 gives "0.01", 10 gives "0.01", 2500 gives "2.50" and 0 gives
         * "0.00".
         */
        private String formatDistance(float distance) {
            DecimalFormat df = new DecimalFormat("##0.00");
            if (distance < 10 && distance > 0) {
                return "0.01";
            } else {
                return df.format(distance / 1000);
            }
        }

        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvotix.yoyo.action.RUN_REFRESH");
            // Unlike RunBackReceiver, this one registers on the context itself, so it gets global
            // rather than local broadcasts, and unregister must be given the same context.
            context.registerReceiver(this, filter);
        }

        public void unregister(Context context) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // 未注册时会抛出 IllegalArgumentException
            }
        }
    }

    /**
     * An okStrID or cancelStrID of 0 leaves that button out; RunBackReceiver passes 0 for OK, so
     * its notice has only the cancel button labelled R.string.iknow. setOkVisible(false) is
     * applied either way.
     */
    private void showDialog(int okStrID, int cancelStrID, String msg) {
        ActionDialog.Builder builder = new ActionDialog.Builder(this);
        builder.setMessageVisible(true).setOkVisible(false).setMessage(msg);
        if (okStrID != 0) {
            builder.setOkButton(okStrID, new OkClickListener
                    (this));
        }
        if (cancelStrID != 0) {
            builder.setCancelButton(cancelStrID, new
                    CancelClickListener(this));
        }
        // Any earlier notice is dismissed first, so repeated broadcasts do not stack these
        // dialogs.
        if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
        }
        dialog2 = builder.create();
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.setCancelable(true);
        dialog2.setActionMode(1);
        dialog2.show();
    }

    static class OkClickListener implements DialogInterface.OnClickListener {
        private final ACChatRoom activity;

        OkClickListener(ACChatRoom activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    static class CancelClickListener implements DialogInterface.OnClickListener {
        private final ACChatRoom activity;

        CancelClickListener(ACChatRoom activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
