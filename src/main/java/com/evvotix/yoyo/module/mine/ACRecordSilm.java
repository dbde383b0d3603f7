/*
 * Shows the slim record page from a bundled HTML asset inside a BridgeWebView, under a toolbar
 * with a title and a back arrow. HybridWebView wraps the web view and URL. initBridge signals
 * native readiness and registers goSlimDetailPage, through which the page passes a JSON string
 * with run_id. That call opens ACSlimReport for the given run.
 */
package com.evvotix.yoyo.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.module.flashfit.report.ACSlimReport;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;

import org.json.JSONException;
import org.json.JSONObject;

//瘦身记录
public class ACRecordSilm extends BaseACCompat {

    @Bind(R.id.webView)
    BridgeWebView webView;
    HybridWebView bridge;

    @Bind(R.id.toolbar)
    Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acrecord_silm);
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        addTitleText(mToolBar, getResources().getString(R.string.my_slim_record));

        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolBar.setNavigationIcon(R.mipmap.ic_back);

        // The page is loaded from the app's assets rather than from the network.
        bridge = new HybridWebView(webView, "file:///android_asset/slim_record.html");
        initBridge();
    }


    private void initBridge() {
        bridge.sendNativeReadyDefault();
        // 跳转到瘦身报告页面，参数为含 run_id 的 JSON
        bridge.registerHandler("goSlimDetailPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Empty data gets a flag -1 reply to the page. Non-empty data that is not valid
                // JSON is only logged, and no callback is sent.
                if (data.length() > 0) {
                    try {
                        openSlimReport(new JSONObject(data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    function.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });
    }

    public void openSlimReport(JSONObject info) {
        // optString yields an empty string when run_id is absent, so the report still starts, with
        // an empty id.
        String id = info.optString("run_id");
        Intent intent = new Intent(getActivityContext(), ACSlimReport.class);
        intent.putExtra("run_id", id);
        startActivity(intent);
    }
}
