/*
 * Activity where the user picks sports for a slimming plan in a bundled web page, with native code
 * only framing it. initWebView chooses one of two pages by the is_newsm extra, passes hero_id and
 * slim_index as the ready payload and registers saveFinish. The right-side text and the action_ok
 * menu item both ask the page to save by calling saveSlimSports. When the page answers by calling
 * saveFinish, a RefreshEvent(true) is posted on the default EventBus and the activity closes.
 */
package com.evvotix.yoyo.module.flashfit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;
import com.evvotix.yoyo.module.hybrid.PageEventListener;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瘦身运动添加页面
 */
public class ACSmilSportAdd extends BaseACCompat implements PageEventListener {

    HybridWebView webPage;
    BridgeWebView webView;

    private String heroId;
    private String slimIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dietplan_courselist);
        onTitleBarReady();
        initWebView();
        setTitle("选择其他运动");
        setRightText("完成");
    }

    protected void initWebView() {
        Intent intent = getIntent();
        webView = (BridgeWebView) findViewById(R.id.webView);
        // A missing is_newsm extra defaults to false, which selects slim_sports.html.
        if(intent.getBooleanExtra("is_newsm",false)){
            webPage = new HybridWebView(webView, "file:///android_asset/slimsm_sports.html");
        }else {
            webPage = new HybridWebView(webView, "file:///android_asset/slim_sports.html");
        }
        heroId = intent.getStringExtra("hero_id");
        slimIndex = intent.getStringExtra("slim_index");
        JSONObject jsonObject = new JSONObject();
        // The puts and the ready call share one try block, so a JSONException from put skips
        // sendNativeReady entirely, unlike ACFlashFitTopList, which sends anyway.
        try {
            jsonObject.put("hero_id", heroId);
            jsonObject.put("slim_index", slimIndex);
            webPage.sendNativeReady(jsonObject);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        webPage.registerHandler("saveFinish", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The refresh is posted before finish, so subscribers hear of the saved change.
                // data is ignored and no reply is sent.
                EventBus.getDefault().post(new RefreshEvent(true));
                finish();
            }
        });

        // Registers this activity for page-start events; onPageEvent below does nothing with them.
        webPage.setPageStartedListener(this);

    }


    @Override
    public void onPageEvent(WebView view, Object... params) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            // Sends an empty payload with no response callback; completion comes back through
            // saveFinish instead.
            webPage.callHandler("saveSlimSports", "", null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webPage.destroy();
        webPage = null;
    }

    @Override
    public void onRightTextMneuClick(View v) {
        // Same save request as the action_ok menu item.
        webPage.callHandler("saveSlimSports", "", null);
    }
}
