/*
 * Shows a chart for the current record in a WebView, picking pace or step data from
 * ACRecordTab.tabIndex and loading it through WebChartLoader with the shared static url.
 */
package com.evvotix.yoyo.module.mine.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.control.WebChartLoader;

/**
 * 详情显示WebView
 *
 */

public class FRRecordWebView extends BaseFR implements View.OnClickListener {

	public static String TAG = FRRecordWebView.class.getSimpleName();
	public static String url = "";

	WebView webView;
	int lastMode = 0;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_record_webview, null);
		webView = (WebView) view.findViewById(R.id.webView);
		// Reset so each new view loads once, even for the tab shown last time.
		lastMode = 0;
		loadMode(1);
		return view;
	}
	public void loadMode(int sportMode) {
		int tabIndex = ACRecordTab.tabIndex;
		// The same tab twice in a row loads nothing; lastMode is updated even for tabs without a
		// chart.
		if(tabIndex==lastMode){//重复加载不去刷
			return ;
		}else{
			lastMode = tabIndex;
		}
		
		String type = null;
		if (tabIndex == 1) {// 配速曲线
			type = "pace";
		} else if (tabIndex == 2) {
			type = "step";	
		} else {
			return;
		}
		WebChartLoader.load(type, url, webView);
	}

	@Override
	public void onClick(View v) {

	}
}
