/*
 * Second sign-up step: height and weight are picked on two horizontal wheels, and the labels
 * beside them hold the chosen values. Finish sends every profile value to
 * ApiClient.updateUserInfo. On success it stores the values, sets the login state to 1, broadcasts
 * LOGINED and opens ACMain. Back and the back button both return to a new instance of the first
 * step.
 */
package com.evvotix.yoyo.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.control.WheelViewH;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.JsonHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class ACFillUserInfo_2 extends BaseACCompat {
    private static final String TAG = ACFillUserInfo_2.class.getSimpleName();

    @Bind(R.id.btn_finish)
    Button mBtnFinish;

    @Bind(R.id.wheelView)
    WheelViewH mWheelView;

    @Bind(R.id.wheelView2)
    WheelViewH mWheelView2;


    @Bind(R.id.text_height)
    TextView mTextHeight;

    @Bind(R.id.text_weight)
    TextView mTextWeight;


    /**
     * Assigned in setupWheels and used in the success callback, which checks it for null.
     */
    LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_fill_user_info_2);
        ButterKnife.bind(this);

        setupWheels();
    }

    private void setupWheels() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        //单位cm
        ArrayList<String> data1 = new ArrayList<String>();

        int step = 0;
        // 171 items, "50" to "220" cm, so an item's index is its value minus 50.
        for (int i = 0; i < 170 + 1; i++) {
            data1.add("" + (step + i + 50));
        }
        mWheelView.setData(data1);
        // The default is 160 for female and 170 otherwise, which is index 110 or 120. The label is
        // set to the same value so it is correct before any scroll.
        mWheelView.setDefault(((AppConfig2.getGender() == 2) ? 160 : 170) - 50);
        mTextHeight.setText(new StringBuilder().append("").append((AppConfig2.getGender() == 2) ? 160 : 170).toString());


        //单位公斤
        ArrayList<String> data2 = new ArrayList<String>();

        int step2 = 0;
        // 181 items, "20" to "200" kg. The default of 45 or 60 is index 25 or 40.
        for (int i = 0; i < 180 + 1; i++) {
            data2.add("" + (step2 + i + 20));
        }

        mWheelView2.setData(data2);
        mWheelView2.setDefault(((AppConfig2.getGender() == 2) ? 45 : 60) - 20);

        mTextWeight.setText(new StringBuilder().append("").append((AppConfig2.getGender() == 2) ? 45 : 60).toString());

        // Both selecting and scrolling update the label. onSend reads the labels, not the wheels.
        mWheelView.setOnSelectListener(new WheelViewH.OnSelectListener() {

            @Override
            public void onItemSelected(int index, String item) {
                mTextHeight.setText(item);
            }

            @Override
            public void onItemScrolled(int index, String item) {
                mTextHeight.setText(item);
            }
        });

        mWheelView2.setOnSelectListener(new WheelViewH.OnSelectListener() {

                                            @Override
                                            public void onItemSelected(int index, String item) {
                                                mTextWeight.setText(item);
                                            }

                                            @Override
                                            public void onItemScrolled(int index, String item) {
                                                mTextWeight.setText(item);
                                            }
                                        }

        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalApplication.getInstance2().cancelPendingRequests(TAG);
        // Closes the loading dialog if a request is still pending when the activity is destroyed.
        DialogUtils.dismissDialog();
    }

    @OnClick(R.id.btn_back)
    public void onBtnBack() {
        startActivity(new Intent(this, ACFillUserInfo_1.class));
        finish();
    }

    @OnClick(R.id.btn_finish)
    public void onSend() {
        showLoading();
        final String weight = mTextWeight.getText().toString();
        final String height = mTextHeight.getText().toString();
        // The button is disabled to block a second submit and is enabled again only when the
        // request fails.
        mBtnFinish.setEnabled(false);
        String avatar_url = null;
        // With no uploaded avatar, a default image on AppConfig2.host is chosen: the boy image for
        // gender 1, and the girl image for any other value.
        if (TextUtils.isEmpty(AppConfig2.getAvatar())) {
            avatar_url = (AppConfig2.getGender() == 1 ? AppConfig2.host + "/static/default_boy_160.jpg" : AppConfig2.host + "/static/default_girl_160.jpg");
        } else {
            avatar_url = AppConfig2.getAvatar();
        }
        // The argument order matters: the success callback reads args[2] as height and args[3] as
        // weight. Weight is also passed in the last two slots.
        submitUserInfo(AppConfig2.getNick(),
                AppConfig2.getGender() + "",
                height,
                weight,
                avatar_url,
                AppConfig2.getBirthday(),
                weight,
                weight);
    }

    private void submitUserInfo(final String... args) {
        ApiClient api = new ApiClient(this, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    DialogUtils.dismissDialog();
                    // parseInt works because the height label only holds wheel items, which are
                    // all digit strings.
                    AppConfig2.setHeight(Integer.parseInt(args[2]));
                    AppConfig2.setWeight(args[3]);
                    AppConfig2.setInitWeight(args[3]);
                    // The login state is set before the broadcasts and the switch to ACMain.
                    AppState.setLoginState(1);
                    if (broadcastManager != null)
                        broadcastManager.sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGINED"));
                    // The system-wide broadcast is limited to this app's package and carries the
                    // system token.
                    sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGINED")
                            .setPackage(getPackageName())
                            .putExtra("token", AppState.getSysToken()));
                    goToMain();
                } else {
                    // On failure the user stays on this screen with the button enabled again and
                    // sees the server's errmsg.
                    mBtnFinish.setEnabled(true);
                    AppUtil.showToast(ACFillUserInfo_2.this, response.optString("errmsg"));
                    DialogUtils.dismissDialog();
                }
            }
        });

        api.updateUserInfo(args);
    }

    @Override
    public void onBackPressed() {
        // Works the same as onBtnBack.
        startActivity(new Intent(this, ACFillUserInfo_1.class));
        finish();
    }

    public void goToMain() {
        startActivity(new Intent(this, ACMain.class));
        finish();
    }
}
