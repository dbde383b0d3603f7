/*
 * Shows a series result in two parts. Native views show a fixed title, the user's nick and the
 * avatar. A bridged local page gets the same user data, plus the title and incr_weight extras, as
 * its start data. The page can call jumpPage, which posts a PlanEvent and closes the screen, or
 * share, which draws the native result layout into a bitmap and shares it with the title and
 * description texts. The bridge lasts from onCreate until onDestroy.
 */
package com.evvotix.yoyo.module.plan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.plan.event.PlanEvent;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.JsBridgeHelper;
import com.zhy.autolayout.AutoLinearLayout;

import org.json.JSONObject;

public class ACSeriesResult extends BaseACCompat {

    @Bind(R.id.result) protected AutoLinearLayout mResultLayout;
    @Bind(R.id.result_title) protected TextView mResultTitle;
    @Bind(R.id.result_nick) protected TextView mResultNick;
    @Bind(R.id.result_desc) protected TextView mResultDesc;
    @Bind(R.id.result_avatar) protected Avatar mResultAvatar;
    @Bind(R.id.webView) protected BridgeWebView mWebView;

    private JsBridgeHelper bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_series_result);
        ButterKnife.bind(this);

        // Binding comes first because the helper wraps mWebView.
        bridge = new JsBridgeHelper(mWebView, "file:///android_asset/series_finish.html");

        // desc is null, so mResultDesc keeps its layout text, which shareResult later passes on as
        // share text.
        setResultInfo("21日甩脂计划", AppConfig2.getNick(),
                null,AppConfig2.getAvatar());

        // Any exception during the puts is dropped; the keys already put stay, and the page gets a
        // partial object.
        JSONObject object = new JSONObject();
        try {
            object.put("avatar", AppConfig2.getAvatar());
            object.put("nick", AppConfig2.getNick());
            object.put("title", getIntent().getStringExtra("title"));
            object.put("incr_weight",getIntent().getStringExtra("incr_weight") );
        } catch (Exception e) {
        }
        bridge.setInitData(object);
        bridge.registerHandler("jumpPage", new JumpPageListener(this));
        bridge.registerHandler("share", new ShareListener(ACSeriesResult.this));
    }

    /**
     * Sets each view only for a non-empty value, so a null or empty argument keeps what the layout
     * shows; the title gets a fixed prefix.
     */
    private void setResultInfo(String title, String nick,
                               String desc, String avatar) {
        if (!TextUtils.isEmpty(title)) {
            mResultTitle.setText("加入" + title);
        }
        if (!TextUtils.isEmpty(nick)) {
            mResultNick.setText(nick);
        }
        if (!TextUtils.isEmpty(desc)) {
            mResultDesc.setText(desc);
        }
        if (!TextUtils.isEmpty(avatar)) {
            mResultAvatar.setAvatar(avatar);
        }
    }
    /**
     * Passes the description text, the title text and the captured image to
     * CommonUtils.shareToAllPlatforms; an unmeasured layout gives no image, and the share goes out
     * without one.
     */
    final void shareResult() {
        Bitmap bitmap = captureBitmap(mResultLayout);
        CommonUtils.shareToAllPlatforms(this, this.mResultDesc.getText().toString(),
                this.mResultTitle.getText().toString(), null,
                bitmap == null ? null : new UMImage(this, bitmap));
    }

    /**
     * Draws the view into a new RGB_565 bitmap of its measured size, so a 720 by 400 view gives a
     * 720 by 400 bitmap. A width or height of 0 returns null.
     */
    private Bitmap captureBitmap(final View view) {
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();

        Bitmap bmp = null;
        if (width != 0 && height != 0) {
            view.buildDrawingCache();
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            view.draw(new Canvas(bmp));
        }
        return bmp;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bridge.destroy();
        bridge = null;
    }

    /** The page leaves the result: the plan drops its cached day and loads it again. */
    static class JumpPageListener implements BridgeHandler {
        private final ACSeriesResult activity;

        JumpPageListener(ACSeriesResult activity) {
            this.activity = activity;
        }

        @Override
        public void handler(String data, CallBackFunction function) {
            // The event carries no series id and index 0; the source tag set next marks it as
            // coming from this screen.
            PlanEvent event = new PlanEvent(null, 0);
            event.source = "ACSeriesResult";
            EventBus.getDefault().post(event);
            activity.finish();
        }
    }

    /**
     * Handles the page's share call by ignoring its data and running shareResult.
     */
    static class ShareListener implements BridgeHandler {
        private final ACSeriesResult activity;

        ShareListener(ACSeriesResult activity) {
            this.activity = activity;
        }

        @Override
        public void handler(String data, CallBackFunction function) {
            activity.shareResult();
        }
    }
}
