package com.evvotix.yoyo.common.control;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Shows a run chart: loads the chart page and hands it the chart type ("pace" or "step") and the
 * record's data once the page is loaded.
 */
public class WebChartLoader {

    public static final String CHART_PAGE = "file:///android_asset/chart.html";

    @SuppressLint("SetJavaScriptEnabled")
    public static void load(final String type, final String data, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript("showChart(" + JSONObject.quote(type) + ","
                        + JSONObject.quote(data == null ? "" : data) + ")", null);
            }
        });
        webView.loadUrl(CHART_PAGE);
    }
}
