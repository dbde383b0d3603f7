/*
 * Shows a report page from the app assets inside a bridged web view and lets the page supply what
 * gets shared. onCreate binds the views, hides the support action bar and sets up the toolbar with
 * a title, a back icon that finishes the activity and a share button. It then wraps the web view
 * in a HybridWebView, sends the intent's run_id as native-ready data and registers the
 * setShareInfo handler. The share fields always hold the last values the page sent, and share()
 * hands them to a ShareDialog created on first use. onDestroy tears down the bridge and the web
 * view.
 */
package com.evvotix.yoyo.module.flashfit.report;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.share.ShareDialog;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ACSlimReport extends BaseACCompat {

    private static final String TAG = "ACExpDetail";

    @Bind(R.id.webView)

    BridgeWebView mWebView;
    @Bind(R.id.toolbar)

    Toolbar mToolBar;

    ShareDialog shareHelper = null;

    private HybridWebView bridgeHelper;

    private String shareTitle;
    private String shareContent;
    private String shareIcon;
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_exp_detail);
        ButterKnife.bind(this);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        addTitleText(mToolBar, "我的瘦身报告");

        this.mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ACSlimReport.this.finish();
            }
        });
        this.mToolBar.setNavigationIcon(R.mipmap.ic_back);
        addIconButton(mToolBar, R.mipmap.ic_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // The helper must exist before initBridge, which sends data and registers handlers through
        // it.
        bridgeHelper = new HybridWebView(mWebView, getReportUrl());
        initBridge();
        // Until setShareInfo supplies a url, shareUrl is null, so this call sets nothing.
        updateShareButton();
    }

    public String getReportUrl() {
       return "file:///android_asset/slim_report.html";
    }

    private void initBridge() {

        JSONObject obj = new JSONObject();
        try {
            // With no run_id extra, getStringExtra gives null, and org.json put with a null value
            // leaves the key out of the object.
            obj.put("run_id", this.getIntent().getStringExtra("run_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bridgeHelper.sendNativeReady(obj);

        bridgeHelper.registerHandler("setShareInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Empty or unparseable data leaves the previous share values unchanged. In parsed
                // data, a missing key becomes "" through optString.
                if (!TextUtils.isEmpty(data)) {
                    JSONObject json = null;

                    try {
                        json = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    shareTitle = json.optString("title");

                    shareContent = json.optString("content");
                    shareIcon = json.optString("icon");
                    shareUrl = json.optString("url");

                    // The right image is set once the url is non-empty. A later empty url does not
                    // remove it.
                    updateShareButton();
                }
            }
        });
    }

    private void updateShareButton() {
        if (!TextUtils.isEmpty(shareUrl)) {
            setRightImageResource(R.mipmap.ic_share);
        }
    }

    @Override
    public void onRightImageMneuClick(View v) {
        share();
    }


    public void share() {
        // The dialog is built on the first share and takes the values of the latest
        // setShareInfo call on each share.
        if (shareHelper == null) {
            shareHelper = new ShareDialog(this.getActivityContext());
        }
        shareHelper.setShareContent(this.shareTitle, this.shareContent, this.shareUrl, this.shareIcon);
        shareHelper.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The bridge helper is destroyed first, while the web view it wraps still exists, then the
        // web view. Both fields are nulled afterwards.
        this.bridgeHelper.destroy();
        this.mWebView.destroy();
        this.bridgeHelper = null;
        this.mWebView = null;

    }
}
