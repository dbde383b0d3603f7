/*
 * A frame view that inflates a loading layout and switches between a spinner and a reload button.
 * It starts with the spinner showing. Callers switch to showReload when loading fails, and a tap
 * on the button returns to the spinner and then notifies the registered listener so it can retry.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evvotix.yoyo.R;

/**
 * 加载时的View
 */

public class LoadingContentView extends FrameLayout {

	FrameLayout loadingParent;
	ProgressBar progressBar;
	Button reloadButton;

	public OnLoadingViewListener loadingListener;

	public LoadingContentView(Context context) {
		super(context);
		initView(context);
	}

	public LoadingContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadingContentView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Every constructor calls this, so the child views are looked up before any show method
	 * touches them.
	 */
	public void initView(Context context){
		inflate(context,R.layout.layout_content_progress_loading,this);
		reloadButton = (Button)findViewById(R.id.bt_reload);
		loadingParent = (FrameLayout)findViewById(R.id.fm_loading_parent);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		showLoading();
	}

	public void showLoading(){
		reloadButton.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
	}

	public void showReload(){
		reloadButton.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		// The click listener is set again on each call. A tap shows the spinner before onReload
		// runs, so a retry that fails again can call showReload once more.
		reloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				if(loadingListener!=null){
					loadingListener.onReload();
				}
			}
		});
	}

	public void setOnLoadingViewlistener(OnLoadingViewListener loadingViewListener) {
		this.loadingListener = loadingViewListener;
	}

	public interface OnLoadingViewListener{
		void onReload();
	}

}
