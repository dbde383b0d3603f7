/*
 * Shared base for chat screens: onCreate sets the layout, status bar colour, run top bar and click
 * handlers, turns the speakerphone on, and defers reading the intent to
 * ChatInitializer.runWhenReady. A member id extra fetches a conversation asynchronously through
 * ChatManager and a conversation id looks one up on the client; both end in setConversation, which
 * hands the conversation to the chat fragment. The proximity sensor is listened to only between
 * onResume and onPause and switches audio between speaker and earpiece. Subclasses drive the input
 * bar, top bar, record mode and top counts through public setters, which need onCreate to have
 * run.
 */
package com.evvotix.yoyo.module.msg;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.activity.AVBaseActivity;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ConversationUtils;
import com.avoscloud.leanchatlib.event.ChatEvent;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.LogUtils;
import com.evvotix.yoyo.AppManager;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.ActionDialog;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.StatusBarUtil;

/**
 * 聊天详情父类
 */
public class BaseACChat extends AVBaseActivity implements SensorEventListener, View.OnClickListener {

    /**
     * Set only through setConversation, which ignores null, so it stays null until a conversation
     * arrives.
     */
    protected AVIMConversation conversation;
    /**
     * Cached profile for the peer from AppManager's user map; null when the id isn't in the map.
     */
    protected User user;
    protected FRChatDetail chatFragment;
    protected TextView titleView;
    protected Button moreButton;
    protected LinearLayout topCountLayout;
    protected RelativeLayout backLayout;
    protected TextView runByMyselfView;
    protected TextView calView;
    protected TextView shadowView;
    /**
     * Looked up on first use by setTopCounts and reused after.
     */
    private TextView leftCountText;
    private TextView rightCountText;
    AudioManager audioManager = null;
    SensorManager sensorManager = null;
    /**
     * getDefaultSensor returns null on devices without a proximity sensor.
     */
    Sensor proximitySensor = null;
    float lastSensorValue;
    /**
     * The run-alone confirmation built by showRunDialog; onDestroy dismisses it.
     */
    ActionDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_chat);
        // Lollipop and later get one status bar colour, earlier versions another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#454C54"));
        } else {
            StatusBarUtil.setStatusBarColor(this, Color.parseColor("#505862"));
        }

        // chatFragment comes from the layout and must exist before the setters below are called,
        // since they use it without null checks.
        chatFragment = (FRChatDetail) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        titleView = (TextView) findViewById(R.id.title);
        moreButton = (Button) findViewById(R.id.btn_more);
        topCountLayout = (LinearLayout) findViewById(R.id.top_count);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        runByMyselfView = (TextView) findViewById(R.id.tv_run_bymyself);
        calView = (TextView) findViewById(R.id.tv_cal);
        shadowView = (TextView) findViewById(R.id.tv_shadow);

        // The shadow starts hidden; MoreClickListener shows it with the back layout, and each run
        // option in onClick hides both again.
        shadowView.setVisibility(View.GONE);
        // 关闭顶部对话框
        backLayout.setVisibility(View.GONE);

        runByMyselfView.setOnClickListener(this);
        calView.setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.btn_more).setOnClickListener(new MoreClickListener(this));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Speaker is the default until the proximity sensor reports something near.
        audioManager.setSpeakerphoneOn(true);
        // LoadCallback reads getIntent() when it runs, not now, and calls handleIntent.
        ChatInitializer.runWhenReady(this, new LoadCallback(this));
    }

    @Override
    protected void onResume() {
        // Registered here and unregistered in onPause, so sensor events and audio switching only
        // happen while the screen is in front.
        sensorManager.registerListener(this, proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NewIntentCallback keeps the delivered intent itself instead of reading getIntent()
        // later.
        ChatInitializer.runWhenReady(this, new NewIntentCallback(this, intent));
    }

    /**
     * A member id extra takes precedence over a conversation id. In the conversation branch,
     * memberId is the creator of the conversation the id names. The title prefers the cached
     * user's nick, then the title extra, and otherwise stays unchanged.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (null != extras) {
            // Both start as "", so an intent with neither key looks up the user map with "" and
            // can still set the title from CHAT_TITLE.
            String memberId = "";
            String convid = "";
            String title = extras.getString(Constants.CHAT_TITLE);
            if (extras.containsKey(Constants.MEMBER_ID)) {
                memberId = extras.getString(Constants.MEMBER_ID);
                // Starts an asynchronous fetch, so the title below is set before the conversation
                // arrives. Example: MEMBER_ID "a" with no cached user and CHAT_TITLE "Run" shows
                // "Run" at once.
                loadUserInfo(memberId);
            } else if (extras.containsKey(Constants.CONVERSATION_ID)) {
                convid = extras.getString(Constants.CONVERSATION_ID);
                AVIMClient client = AVIMClient.getInstance(ChatManager.getInstance().getSelfId());
                AVIMConversation conversation = client.getConversation(convid);
                setConversation(conversation);
                // The creator of the looked-up conversation serves as memberId for the user map
                // lookup.
                memberId = conversation.getCreator();
            }
            user = AppManager.getUserMap().get(memberId);
            if (null != user) {
                titleView.setText(user.nick);
            } else if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
    }

    protected void setActionBarTitle(String title) {
        // Applies only on API 11 and above and uses the framework action bar, not titleView; a
        // null title keeps the current title but still sets the display flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            if (null != actionBar) {
                if (null != title) {
                    actionBar.setTitle(title);
                }
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                LogUtils.log(
                        "action bar is null, so no title, please set an ActionBar style for activity");
            }
        }
    }

    public void setInputVisible(boolean isInputVisible) {
        // Hiding the input bar calls addBottomShortcut on every such call; showing it only changes
        // visibility.
        chatFragment.setInputBarVisibility(isInputVisible ? View.VISIBLE
                : View.GONE);
        if (!isInputVisible) {
            chatFragment.addBottomShortcut();
        }
    }

    public void setTopBarMode(boolean topBarMode, boolean runIndicator) {
        // topBarMode shows or hides the count layout and the more button together.
        topCountLayout.setVisibility(topBarMode ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(topBarMode ? View.VISIBLE : View.GONE);

        // 单位
        TextView moreText = (TextView) topCountLayout
                .findViewById(R.id.top_count_l_unit);
        // The unit label is rewritten on every call, whatever the mode.
        moreText.setText("公里");

        // Voice input is switched on only when the top bar is shown.
        if (topBarMode) {
            chatFragment.inputBar.showVoiceInput();
        }
    }

    public void setRecordEnabled(boolean recordEnabled) {
        chatFragment.inputBar.setRecordMode(recordEnabled);
    }

    public void setTopCounts(String leftText, String rightText) {

        if (leftCountText == null) {
            leftCountText = (TextView) topCountLayout
                    .findViewById(R.id.top_count_l_text);
        }
        if (rightCountText == null) {
            rightCountText = (TextView) topCountLayout
                    .findViewById(R.id.top_count_r_text);
        }
        // Null or empty text leaves the previous value in place.
        if (!TextUtils.isEmpty(leftText)) {
            leftCountText.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightCountText.setText(rightText);
        }
    }

    @Override
    public void onEvent(ChatEvent event) {
    }

    protected void setConversation(AVIMConversation conv) {
        if (null != conv) {
            conversation = conv;
            chatFragment.setConversation(conversation);
            // Loading is turned off on the fragment once a conversation is set, and the action bar
            // title comes from the conversation.
            chatFragment.setLoadingEnabled(false);
            setActionBarTitle(ConversationUtils.titleOfConversation(conversation));
        }
    }

    private void loadUserInfo(String peerId) {
        // UserLoadCallback receives the result and calls setConversation only when handleError(e)
        // returns true.
        ChatManager.getInstance().fetchConversationWithUserId(peerId, new UserLoadCallback(this));
    }

    private void showRunDialog() {
        // Builds a new dialog on each call. OK sends the run-alone broadcast through
        // RunByMyselfListener, and cancel dismisses it through ContinueRunListener.
        dialog = new ActionDialog.Builder(this)
                .setOkVisible(true)
                .setMessageVisible(true)
                .setMessage("真的决定不和TA继续跑了吗？")
                .setOkButton(
                        getString(R.string.run_by_myself),
                        new RunByMyselfListener(this))
                .setCancelButton(
                        getString(R.string.continue_run),
                        new ContinueRunListener(this)).create();
        dialog.setCancelable(true);
        dialog.setActionMode(1);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed after super.onDestroy, so the same check in ACChatRoom then finds it null.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both run options hide the menu and shadow; only running alone opens the confirmation
            // dialog.
            case R.id.tv_run_bymyself:
                // 单独跑
                backLayout.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                showRunDialog();
                break;
            case R.id.tv_cal:
                // 卡路里跑
                backLayout.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the distance reading, and at or beyond the sensor's maximum range nothing
        // is near. Example: with a maximum of 5.0, a reading of 5.0 keeps the speaker and 0.0
        // switches to the earpiece.
        lastSensorValue = event.values[0];
        if (lastSensorValue >= proximitySensor.getMaximumRange()) {
            // 使用扬声器播放
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            // 使用听筒接听，使使用手机和听筒间距较近，这时将扬声器关闭.
            audioManager.setSpeakerphoneOn(false);
            // API 11 and above use MODE_IN_COMMUNICATION, older versions MODE_IN_CALL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    static class BackClickListener implements View.OnClickListener {
        private final BaseACChat activity;

        BackClickListener(BaseACChat activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** Opens the run menu: run alone or run for calories. */
    static class MoreClickListener implements View.OnClickListener {
        private final BaseACChat activity;

        MoreClickListener(BaseACChat activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.backLayout.setVisibility(View.VISIBLE);
            activity.shadowView.setVisibility(View.VISIBLE);
        }
    }

    static class LoadCallback implements Runnable {
        private final BaseACChat activity;

        LoadCallback(BaseACChat activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Reads the activity's current intent at the moment it runs.
            activity.handleIntent(activity.getIntent());
        }
    }

    static class NewIntentCallback implements Runnable {
        private final BaseACChat activity;
        private final Intent intent;

        NewIntentCallback(BaseACChat activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }

        @Override
        public void run() {
            activity.handleIntent(intent);
        }
    }

    static class UserLoadCallback extends AVIMConversationCreatedCallback {
        private final BaseACChat activity;

        UserLoadCallback(BaseACChat activity) {
            this.activity = activity;
        }

        @Override
        public void done(AVIMConversation conversation, AVIMException e) {
            // The conversation is set only when handleError returns true, and setConversation
            // skips a null one.
            if (activity.handleError(e)) {
                activity.setConversation(conversation);
            }
        }
    }

    /** Running alone: tells the run screen, marked as coming from the chat. */
    static class RunByMyselfListener implements DialogInterface.OnClickListener {
        private final BaseACChat activity;

        RunByMyselfListener(BaseACChat activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Setting "from" to "chat" makes the receiver in ACChatRoom ignore this broadcast, so
            // the sender gets no notice of its own choice.
            Intent intent = new Intent("com.evvotix.yoyo.action.RUN_BACK_2_SELF");
            intent.putExtra("from", "chat");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    static class ContinueRunListener implements DialogInterface.OnClickListener {
        private final BaseACChat activity;

        ContinueRunListener(BaseACChat activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only closes the dialog.
            dialog.dismiss();
        }
    }
}
