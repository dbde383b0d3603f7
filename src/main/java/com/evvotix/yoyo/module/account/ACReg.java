/*
 * Registration screen. It checks for an 11-character mobile, a 6-character SMS code and a password
 * of at least 6 characters, then posts them to the server. sendCode requests a code and starts a
 * 60-second countdown that keeps the code button disabled. register sends an MD5 hash of the
 * salted password; on success it saves the token, mobile, uid and level, opens the profile step
 * and closes this screen. Both requests go through post, tagged with TAG so that onDestroy can
 * cancel them.
 */
package com.evvotix.yoyo.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration by mobile, SMS code and password. The new user is signed in and goes on to fill
 * in the profile.
 */
public class ACReg extends BaseACCompat {

    public static final String TAG = "ACReg";

    private EditText mMobile;
    private EditText mCode;
    private EditText mPsw;
    private Button mBtnGetCode;
    private View mBtnFinish;
    /**
     * Set only after a code was sent; onDestroy cancels it so it stops updating the button once
     * the screen is gone.
     */
    private CountDownTimer mCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_findpsw);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.acreg_title_reg);
        mMobile = (EditText) findViewById(R.id.et_mobile);
        mCode = (EditText) findViewById(R.id.et_code);
        mPsw = (EditText) findViewById(R.id.et_psw);
        mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
        mBtnFinish = findViewById(R.id.btn_finish);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(ACReg.this);
                finish();
            }
        });
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        mBtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void sendCode() {
        String mobile = mMobile.getText().toString();
        // Only the length is checked here; the server judges the rest.
        if (mobile.length() != 11) {
            AppUtil.showToast(this, getString(R.string.acreg_err_need_mobile));
            return;
        }
        // Stays disabled until the request fails or the countdown ends, so repeated taps cannot
        // request several codes.
        mBtnGetCode.setEnabled(false);
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
            params.put("action", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("/Sms/SendCode", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    mCodeTimer = new CodeCountDownTimer(60000, 1000).start();
                } else {
                    mBtnGetCode.setEnabled(true);
                    showJsonToast(response);
                }
            }
        });
    }

    private void register() {
        final String mobile = mMobile.getText().toString();
        String code = mCode.getText().toString();
        String psw = mPsw.getText().toString();
        if (mobile.length() != 11) {
            AppUtil.showToast(this, getString(R.string.acreg_err_need_mobile));
            return;
        }
        if (code.length() != 6) {
            AppUtil.showToast(this, getString(R.string.acreg_err_need_code));
            return;
        }
        if (psw.length() < 6) {
            AppUtil.showToast(this, getString(R.string.acreg_err_need_psw));
            return;
        }
        // Re-enabled when the response arrives or in post's error listener.
        mBtnFinish.setEnabled(false);
        showLoading();
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
            params.put("vcode", code);
            // The password itself is never sent, only the MD5 of the password followed by a fixed
            // salt.
            params.put("passwd", CommonUtils.md5(psw + "YOUR_PASSWORD_SALT"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("/userInfo/register", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissAllLoading();
                mBtnFinish.setEnabled(true);
                JSONObject data = response.optJSONObject("data");
                // A success reply without a data object is treated as a failure.
                if (!JsonHelper.isSuccess(response) || data == null) {
                    showJsonToast(response);
                    return;
                }
                AppState.setSysToken(data.optString("token"));
                AppState.setSysMobile(mobile);
                JSONObject userInfo = data.optJSONObject("user_info");
                // uid and level are saved only when the server sent user_info; the token and
                // mobile are saved in either case.
                if (userInfo != null) {
                    AppConfig2.setUid(userInfo.optString("uid"));
                    AppConfig2.setUserLevel(userInfo.optInt("level"));
                }
                startActivity(new Intent(ACReg.this, ACFillUserInfo_1.class));
                finish();
            }
        });
    }

    /**
     * Adds the common params and sends the body as a gzip JSON POST to BASE_URL plus path. Any
     * network or server error re-enables both buttons, whichever request failed.
     */
    private void post(String path, JSONObject params, Response.Listener<JSONObject> listener) {
        GzipJsonRequest req = new GzipJsonRequest(Request.Method.POST, AppConfig2.BASE_URL + path,
                CommonUtils.addCommonParams(params), listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBtnGetCode.setEnabled(true);
                mBtnFinish.setEnabled(true);
                showVolleyError(error);
            }
        });
        GlobalApplication.getInstance2().addToRequestQueue(req, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged TAG so that no response runs against the destroyed
        // screen.
        GlobalApplication.getInstance2().cancelPendingRequests(TAG);
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
    }

    class CodeCountDownTimer extends CountDownTimer {
        CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division: 59999 ms left shows 59.
            mBtnGetCode.setText((millisUntilFinished / 1000) + getString(R.string.acreg_text_code));
        }

        @Override
        public void onFinish() {
            mBtnGetCode.setText(R.string.acreg_btn_code_retry);
            mBtnGetCode.setEnabled(true);
        }
    }
}
