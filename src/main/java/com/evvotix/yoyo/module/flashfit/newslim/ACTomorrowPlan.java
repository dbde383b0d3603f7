/*
 * Loads the bundled tomorrow-plan page into a bridge web view and titles the screen. It then
 * signals native readiness and registers one JavaScript handler. The page calls
 * "goUserProfilePage" with a user id. A non-empty id opens ACMomentsList for that user, and an
 * empty one gets an error reply through the callback. The bridge is destroyed with the activity.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;

import org.json.JSONObject;

/**
 * 明日计划
 *
 */

public class ACTomorrowPlan extends BaseACCompat {

    @Bind(R.id.webView)
    BridgeWebView webView;
    HybridWebView webBridge;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_acflash_fit_top_list);
        ButterKnife.bind(this);
        onTitleBarReady();

        // Unlike ACScoreAbout, this uses the two-argument HybridWebView constructor, and
        // setupJsBridge must follow it because it uses webBridge.
        webBridge = new HybridWebView(webView, "file:///android_asset/tomorrow_plan.html");
        setTitle("明日计划");

        setupJsBridge();
    }





    @Override
    public void applyStatusBarStyle() {
        // This overrides the base status bar styling with the app's status bar colour resource.
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.bg_statusbar_Color));
    }

    private void setupJsBridge() {
        JSONObject dataJson = new JSONObject();
        webBridge.sendNativeReadyDefault();

        webBridge.registerHandler("goUserProfilePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // The raw data string itself is the uid put into the intent, so the page must send
                // a bare id and not a JSON object.
                if (!TextUtils.isEmpty(data)) {
                    Log.i("html",data+"====");
                    Intent intent = new Intent(getActivityContext(), ACMomentsList.class);
                    intent.putExtra(IntentKeys.KEY_UID, data);
                    startActivity(intent);
                } else {
                   // The callback runs only on empty input. It returns flag -1 and a message, and
                   // no screen is opened.
                   callback.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The bridge is destroyed after super.onDestroy and the field is nulled, so no later use
        // reaches a destroyed bridge.
        webBridge.destroy();
        webBridge = null;
    }
}
