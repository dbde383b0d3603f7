/*
 * Resets a forgotten password by mobile number: one button asks the server to send an SMS
 * verification code, and another submits the number, code and new password. Both are gzip JSON
 * POSTs queued under TAG on the app's shared Volley queue, so onDestroy can cancel any still
 * pending. A successful code request starts CodeCountDownTimer, which keeps the code button
 * disabled for 60 seconds and shows the seconds left. A successful reset opens ACLogin and closes
 * this screen, and the password field can be toggled between masked and plain text.
 */
package com.evvotix.yoyo.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;

import org.json.JSONException;
import org.json.JSONObject;

public class ACFindPsw extends BaseACCompat {

    /**
     * Used both as the log tag and as the queue tag for this screen's requests; onDestroy cancels
     * by this same value.
     */
    public static final String TAG = "ACReg";

    @Bind(R.id.btn_finish)
    LinearLayout mBtnFinish;
    @Bind(R.id.et_mobile)
    EditText mMobile;
    @Bind(R.id.et_code)
    EditText mCode;
    @Bind(R.id.et_psw)
    EditText mPsw;
    @Bind(R.id.btn_show_psw)
    ImageButton mBtnShowPsw;
    @Bind(R.id.btn_get_code)
    Button mBtnGetCode;

    /**
     * Attached to the password field in onCreate, so the keyboard's send action submits the form
     * exactly as a tap on the finish button would.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                mBtnFinish.performClick();
            }
            // 注意此处，可能会导致按完send键后，输入法不落下的问题。
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.ac_findpsw);
        // Binding must follow setContentView because ButterKnife finds the @Bind views in the
        // inflated layout; the listener set next relies on mPsw already being bound.
        ButterKnife.bind(this);

        //点击键盘回车键触发点击事件
        mPsw.setOnEditorActionListener(editorActionListener);
    }

    @OnClick(R.id.back)
    public void onBtnBack() {
        CommonUtils.hideKeyboard(this);
        finish();
    }

    /**
     * Validates the number, then disables the button for the whole request. Every failure path
     * re-enables it with red text, while on errno 0 it stays disabled and the countdown takes
     * over.
     */
    @OnClick(R.id.btn_get_code)
    public void onBtnCode() {
        String mobile = mMobile.getText().toString();
        // Only the length is checked: exactly 11 characters, so a 10-digit entry gets a toast and
        // no request is sent.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            AppUtil.showToast(this, getString(R.string.acreg_err_need_mobile));
            return;
        }

        // Disabling before the request is sent stops repeated taps from sending duplicate code
        // requests while waiting.
        mBtnGetCode.setEnabled(false);
        mBtnGetCode.setTextColor(ContextCompat.getColor(this, R.color.white));

        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
            params.put("action", 2);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        GzipJsonRequest req = new GzipJsonRequest(
                Request.Method.POST,
                AppConfig2.BASE_URL + "/Sms/SendCode",
                CommonUtils.addCommonParams(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!CommonUtils.checkSession(ACFindPsw.this, response)) {
                                return;
                            }
                            // optInt yields 0 when errno is absent, so a response without errno
                            // takes the success branch.
                            int nErrno = response.optInt("errno");
                            switch (nErrno) {
                                default:
                                    AppUtil.showToast(ACFindPsw.this,
                                            response.optString("errmsg"));
                                    mBtnGetCode.setEnabled(true);
                                    mBtnGetCode.setTextColor(ContextCompat.getColor(
                                            ACFindPsw.this, R.color.bg_red_get_code));
                                    break;

                                case 0:
                                    // 60,000 ms in 1,000 ms ticks; kept in the field so onDestroy
                                    // can cancel it.
                                    mTimer = new CodeCountDownTimer(60 * 1000, 1000);
                                    mTimer.start();
                                    break;
                            }
                        }catch (Exception e) {
                            Logger.error(TAG, e.toString());
                            AppUtil.showToast(ACFindPsw.this,
                                    getString(R.string.http_error_server));
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setTextColor(ContextCompat.getColor(
                                    ACFindPsw.this, R.color.bg_red_get_code));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBtnGetCode.setEnabled(true);
                        mBtnGetCode.setTextColor(ContextCompat.getColor(
                                ACFindPsw.this, R.color.bg_red_get_code));
                        AppUtil.showToast(ACFindPsw.this, VolleyErrors.getErrorMessage(error));
                    }
                });
        // Tagging with TAG lets cancelPendingRequests(TAG) in onDestroy drop this request if the
        // screen closes first.
        GlobalApplication.getInstance2().addToRequestQueue(req, TAG);
    }

    /**
     * Checks mobile, code and password in that order and stops at the first failure with its own
     * toast; only then disables the button, shows loading and posts the reset.
     */
    @OnClick(R.id.btn_finish)
    public void onSend() {
        String mobile = mMobile.getText().toString();
        String code = mCode.getText().toString();
        String psw = mPsw.getText().toString();

        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            AppUtil.showToast(this, getString(R.string.acreg_err_need_mobile));
            return;
        }

        // The code must be exactly 6 characters, while the password needs at least 6, so "12345"
        // is rejected and "123456" passes.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            AppUtil.showToast(this, getString(R.string.acreg_err_need_code));
            return;
        }

        if (TextUtils.isEmpty(psw) || psw.length() < 6) {
            AppUtil.showToast(this, getString(R.string.acreg_err_need_psw));
            return;
        }

        mBtnFinish.setEnabled(false);
        showLoading();

        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
            params.put("vcode", code);
            // The password is sent as the MD5 of the typed text with a fixed suffix appended, not
            // as the typed text.
            params.put("passwd", CommonUtils.md5(psw + "YOUR_PASSWORD_SALT"));
        }catch (JSONException e) {
            e.printStackTrace();
        }

        GzipJsonRequest req = new GzipJsonRequest(
                Request.Method.POST,
                AppConfig2.BASE_URL + "/userInfo/resetPasswd",
                CommonUtils.addCommonParams(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!CommonUtils.checkSession(ACFindPsw.this, response)) {
                                return;
                            }
                            int nErrno = response.optInt("errno");
                            switch (nErrno) {
                                default:
                                    AppUtil.showToast(ACFindPsw.this,
                                            response.optString("errmsg"));
                                    break;

                                case 0:
                                    // The login screen is opened and this one finished, but the
                                    // cleanup after the switch still runs.
                                    startActivity(new Intent(ACFindPsw.this, ACLogin.class));
                                    finish();
                                    break;
                            }
                        }catch (Exception e) {
                            Logger.error(TAG, e.toString());
                            AppUtil.showToast(ACFindPsw.this,
                                    getString(R.string.http_error_server));
                        }

                        // Reached after both switch branches and after a caught exception, so the
                        // loading dialog is dismissed and the button re-enabled in each of those
                        // cases.
                        DialogUtils.dismissDialog();
                        mBtnFinish.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtils.dismissDialog();
                        mBtnFinish.setEnabled(true);
                        AppUtil.showToast(ACFindPsw.this,
                                VolleyErrors.getErrorMessage(error));
                    }
                });
        GlobalApplication.getInstance2().addToRequestQueue(req, TAG);
    }

    /**
     * Null until the first successful code request; each later success replaces it with a new
     * timer.
     */
    private CodeCountDownTimer mTimer;

    /**
     * Starts false, so the first tap shows the password in plain text and the next hides it again.
     */
    private boolean passwordVisible = false;
    @OnClick(R.id.btn_show_psw)
    public void onBtnShowPsw() {
        String psw = mPsw.getText().toString();
        if (!passwordVisible) {
            mBtnShowPsw.setImageResource(R.mipmap.icon_eye_open);
            passwordVisible = true;
            mPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else {
            mBtnShowPsw.setImageResource(R.mipmap.icon_eye_hide);
            passwordVisible = false;
            mPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor back at the end of the text after the transformation method is swapped.
        mPsw.setSelection(psw.length());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests queued under TAG and stops the countdown, so neither updates this
        // screen's views once it is destroyed.
        GlobalApplication.getInstance2().cancelPendingRequests(TAG);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * An inner class rather than a static one, so its callbacks can reach mBtnGetCode and the
     * activity's resources.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // When the 60 seconds run out, the label switches to the retry text and the button
            // becomes tappable again with red text.
            mBtnGetCode.setText(R.string.acreg_btn_code_retry);
            mBtnGetCode.setEnabled(true);
            mBtnGetCode.setTextColor(ContextCompat.getColor(
                    ACFindPsw.this, R.color.bg_red_get_code));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick restates the disabled, white-text state and shows whole seconds left
            // followed by the suffix string; for example 59,400 ms divides to 59.
            mBtnGetCode.setEnabled(false);
            mBtnGetCode.setTextColor(ContextCompat.getColor(ACFindPsw.this, R.color.white));
            mBtnGetCode.setText((millisUntilFinished / 1000) + getString(R.string.acreg_text_code));
        }
    }
}
