/*
 * Screen that looks for a running partner of the opposite gender while a 3-second countdown runs.
 * onCreate shows the user's avatar, hides the friend avatar, reads the launch flag, starts the
 * timer and posts one request. The response fills the shared partner field when the server returns
 * a non-empty object. When the timer ends, FriendCountdown reads partner and launchFlag to decide
 * whether to hand partner back as a result or to finish. onDestroy cancels the timer and any
 * queued request tagged with TAG.
 */
package com.evvotix.yoyo.module.run.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.CircleWaveView;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;

import org.json.JSONException;
import org.json.JSONObject;

public class ACFindFriend extends FragmentActivity {

    @Bind(R.id.avatar_user_head_pic)
    Avatar avatar_user_head_pic;

    @Bind(R.id.avatar_friend_head_pic)
    Avatar avatar_friend_head_pic;

    @Bind(R.id.circle_waveview)
    CircleWaveView mCircleWaveView;

    /**
     * The total is 3000 ms with a tick every 1500 ms; CountDownTimer calls onTick once right after
     * start, so the friend avatar appears almost at once.
     */
    private FriendCountdown countdown = new FriendCountdown(3000, 1500);

    private static final String TAG = ACFindFriend.class.getSimpleName();
    /**
     * Read from the "flag" extra. With 0, onFinish sets a result and leaves the screen open; with
     * any other value, it finishes without setting a result.
     */
    int launchFlag = 0;
    /**
     * Stays null until a non-empty response arrives; both onFinish and the error path put it,
     * possibly null, into the result intent.
     */
    User partner = null;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_find_friend);
        ButterKnife.bind(this);
        avatar_user_head_pic.setAvatarByGender(AppConfig2.getAvatar(), true);
        avatar_friend_head_pic.setVisibility(View.GONE);
        // A missing extra yields 0.
        launchFlag = getIntent().getIntExtra("flag", 0);
        //开始倒计时
        countdown.start();

        //找跑友
        requestPartner(AppConfig2.getGender() == 1 ? "2" : "1");
    }

    /**
     * The caller passes "2" when the user's gender is 1 and "1" otherwise, so the request always
     * asks for the other gender.
     */
    private void requestPartner(String to_gender) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppState.getSysToken());
            jsonObject.put("to_gender", to_gender);
        } catch (JSONException e) {
            // If put fails, the exception is only printed and the request is still sent with
            // whatever fields were added.
            e.printStackTrace();
        }

        GzipJsonRequest request = new GzipJsonRequest(Request.Method.POST,
                AppConfig2.API_HOST + "/runner/getPartner", CommonUtils.addCommonParams(jsonObject),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // On a failed session check, the timer is cancelled, so onFinish never
                            // shows its toast or sets a result.
                            if (!CommonUtils.checkSession(ACFindFriend.this, response)) {
                                countdown.cancel();
                                return;
                            }
                            switch (response.optInt("errno")) {
                                case 0:
                                    // An empty array or object means no partner was found and
                                    // partner stays null. If "data" is absent, opt returns null
                                    // and toString throws, which lands in the catch block below.
                                    Object data = response.opt("data");
                                    if (!data.toString().equals("[]") && !data.toString().equals("{}")) {
                                        Gson gson = new Gson();
                                        partner = gson.fromJson(data.toString(), User.class);
                                        JSONObject obj = new JSONObject(data.toString());
                                        // Gson has already filled partner; the raw string gender
                                        // maps "1" to false and "2" to true, and other values keep
                                        // what Gson set. getString throws when the key is missing,
                                        // which is handled by the catch below.
                                        if ("1".equals(obj.getString("gender"))) {
                                            partner.gender = false;
                                        } else if ("2".equals(obj.getString("gender"))) {
                                            partner.gender = true;
                                        }
                                    }
                                    break;
                                default:
                                    AppUtil.showToast(ACFindFriend.this, response.optString("errmsg"));
                                    break;
                            }
                        } catch (Exception e) {
                            // Any failure while handling the response shows a server-error toast,
                            // returns partner with code 0 and finishes at once, without waiting
                            // for the countdown.
                            AppUtil.showToast(ACFindFriend.this, getResources().getString(R.string.http_error_server));
                            ACFindFriend.this.setResult(0, new Intent().putExtra("findrunfriend", partner));
                            ACFindFriend.this.finish();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only shows a toast; the countdown keeps running, and onFinish
                // then reports partner as null.
                AppUtil.showToast(ACFindFriend.this, VolleyErrors.getErrorMessage(error));
            }
        });
        GlobalApplication.getInstance2().addToRequestQueue(request, TAG);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the views are nulled so no later tick touches them, and
        // pending requests under TAG are cancelled so the response listener is not delivered after
        // destroy.
        countdown.cancel();
        countdown = null;
        partner = null;
        avatar_user_head_pic = null;
        avatar_friend_head_pic = null;
        mCircleWaveView = null;
        GlobalApplication.getInstance2().cancelPendingRequests(TAG);
        super.onDestroy();
    }

    class FriendCountdown extends CountDownTimer {

        public FriendCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            //找不到跑友
            if (partner == null)
                AppUtil.showToastSafe(ACFindFriend.this, getResources().getString(R.string.no_friend_tip));
            // Code 0 is the value of RESULT_CANCELED; the partner travels in the "findrunfriend"
            // extra.
            if (launchFlag == 0) {
                ACFindFriend.this.setResult(0, new Intent().putExtra("findrunfriend", partner));
            } else {
                ACFindFriend.this.finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Runs on every tick, so repeating it only re-shows an avatar that is already visible.
            avatar_friend_head_pic.setVisibility(View.VISIBLE);
        }
    }
}
