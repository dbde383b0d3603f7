/*
 * Shows the app's bundled system_tips.html asset in a BridgeWebView, and lets that page call back
 * into the app through two handlers registered by name, goUserProfilePage and goFeedDetailPage. It
 * also sets up the toolbar and a status bar colour that depends on the Android version.
 */
package com.evvotix.yoyo.module.msg;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.StatusBarUtils;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.JsBridgeHelper;

/**
 * 系统消息 详情
 */
public class ACMsgNotification extends BaseACCompat {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    JsBridgeHelper bridge;
    @Bind(R.id.webView)
    BridgeWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_msg_notification);
        ButterKnife.bind(this);

        // The toolbar becomes the support action bar before the title is set, so setTitle applies
        // to it.
        setSupportActionBar(toolbar);
        setTitle("提醒");
        initToolbar();

        bridge = new JsBridgeHelper(webView, "file:///android_asset/system_tips.html");
        bridge.init();

        bridge.registerHandler("goUserProfilePage", new GoUserProfileHandler(this));
        bridge.registerHandler("goFeedDetailPage", new GoFeedDetailHandler(this));

    }


    @Override
    public void applyStatusBarColor() {
        // Lollipop and later get one colour, earlier versions another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setColor(this, Color.parseColor("#454C54"));
        } else {
            StatusBarUtils.setColor(this, Color.parseColor("#505862"));
        }
    }
}
