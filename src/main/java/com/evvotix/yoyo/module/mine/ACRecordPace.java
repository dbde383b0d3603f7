/*
 * Shows one run chart in a WebView with an optional share button. Callers must fill the static
 * htmlContent and sRecordData before starting the screen. The "flag" extra picks the pace or step
 * chart passed to WebChartLoader. sRecordData supplies the title, icon, content and url used by
 * the share action.
 */
package com.evvotix.yoyo.module.mine;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.WebChartLoader;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

//跑步的详细记录
public class ACRecordPace extends BaseACCompat {

    private String title;
    private String icon;
    private String content;
    private String url;
    private static String TAG = "ACRecordPace";
    /**
     * Static hand-off from the caller: htmlContent is the chart page and sRecordData holds the
     * share fields. sRecordData must be non-null when onCreate runs, since its getString calls are
     * only guarded against JSONException.
     */
    public static String htmlContent = "";
    public static JSONObject sRecordData = null;
    @Bind(R.id.toolbar)
    Toolbar mToolBar;
    @Bind(R.id.webView)
    WebView webView;
    int flag = 0;//值0表示配速，值1表示步数趋势
    boolean showShareButton = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_record_pace);
        ButterKnife.bind(this);
        initTitleBar();
        // The flag defaults to 0 (pace); a value other than 0 or 1 loads no chart.
        flag = getIntent().getIntExtra("flag", 0);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        addTitleText(mToolBar, "记录详情");
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolBar.setNavigationIcon(R.mipmap.ic_back);
        //第一个参数为图表类型，第二个为html页面的内容
        if (flag == 0) {
            WebChartLoader.load("pace", htmlContent, webView);
        } else if (flag == 1) {
            WebChartLoader.load("step", htmlContent, webView);
        }

        JSONObject diet = sRecordData;
        // A missing key throws at that key, so it and any later fields stay null for sharing.
        try {
            title = diet.getString("title");
            icon = diet.getString("icon");
            content = diet.getString("content");
            url = diet.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The share button is shown unless the caller passes isshowsharebtn=false.
        showShareButton = getIntent().getBooleanExtra("isshowsharebtn", true);
        if (showShareButton) {
            addIconButton(mToolBar, R.mipmap.ic_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.shareToAllPlatforms(ACRecordPace.this, content, title, url, new UMImage(ACRecordPace.this, icon));
                }
            });
        }
    }
}
