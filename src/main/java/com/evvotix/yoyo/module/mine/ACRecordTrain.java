/*
 * Shows the signed-in user's finished-training summary in a local HTML page inside a web view, and
 * lets the user share it. initViews reads the "record" extra and starts loadRecord. When the
 * response arrives, the course data plus the current user's avatar and nick is stored in trainData
 * and passed to the page. Tapping the right title-bar label opens a ShareDialog built on first
 * use. Its in-app share item needs trainData, so it only proceeds after the load has succeeded.
 */
package com.evvotix.yoyo.module.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.control.share.ShareDialog;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishShareFeed;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

public class ACRecordTrain extends BaseAC implements View.OnClickListener {

	private static String TAG = ACRecordTrain.class.getSimpleName();

	@Bind(R.id.webView)
	BridgeWebView mWebView;

	@Bind(R.id.title_bar_left_tv)
	TextView mTextBack;

	@Bind(R.id.title_bar_rl)
	View mTitleView;

	@Bind(R.id.title_bar_title_tv)
	TextView mTitleText;

	@Bind(R.id.title_bar_right_tv)
	TextView mRightBar;
	/**
	 * Copied from the record in initViews, and appended to the share URL built in onClick.
	 */
	public String recordId = "";

	HybridWebView webHelper;
	/**
	 * Stays null until a successful response arrives, so share-to-feed clicks before that only
	 * close the dialog.
	 */
	JSONObject trainData = null;
	/**
	 * Created on the first right-bar click and reused afterwards, so its share content is fixed at
	 * that first click.
	 */
	ShareDialog shareDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_course_finish);

		ButterKnife.bind(ACRecordTrain.this);

		initViews();
	}

	protected void initViews() {
		webHelper = new HybridWebView(mWebView, "file:///android_asset/course_finish.html");

		// The "record" extra is required; record.id is read on the next line with no null check.
		RunRecord record = getIntent().getParcelableExtra("record");
		loadRecord(record.id);

		// The "isshowback" extra defaults to false. When true, the back label gets an icon, the
		// title bar turns white and the title text is set; otherwise the right label is only
		// tinted white.
		if (getIntent().getBooleanExtra("isshowback", false)) {
			Drawable navigate_left = getResources().getDrawable(R.mipmap.ic_back);
			navigate_left.setBounds(0, 0, navigate_left.getMinimumWidth(), navigate_left.getMinimumHeight());
			mTextBack.setCompoundDrawables(navigate_left, null, null, null);

			mTitleView.setBackgroundColor(getResources().getColor(R.color.white));
			mTitleText.setText("运动结束");
		} else {
			mRightBar.setTextColor(Color.WHITE);
		}

		recordId = record.id;
		// Routes right-label taps to this activity's onClick, which opens the share dialog.
		mRightBar.setOnClickListener(this);
	}

	@OnClick(R.id.title_bar_left_tv)
	public void back() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Requests queued under this class's TAG are cancelled first, so their callbacks do not
		// reach a finishing activity.
		GlobalApplication.getInstance2().cancelPendingRequests(TAG);
		super.onDestroy();
		webHelper.destroy();
		webHelper = null;
	}

	private void loadRecord(String rid) {
		ApiClient client = new ApiClient(ACRecordTrain.this, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (JsonHelper.isSuccess(response)) {
					// A failed session check skips the page update; the data is used only when
					// both the success flag and the session check pass.
					if (CommonUtils.checkSession(ACRecordTrain.this, response)) {
						try {
							JSONObject course = response.getJSONObject("data");
							course.put("avatar", AppConfig2.getAvatar());
							course.put("nick", AppConfig2.getNick());
							// trainData is set before the page is notified, so the share dialog
							// can use it as soon as it has data.
							trainData = course;
							webHelper.sendNativeReady(course);
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				} else {
					// A response that is not a success only shows its errmsg; trainData stays
					// null.
					AppUtil.showToast(ACRecordTrain.this, response.optString("errmsg"));
				}
			}
		});

		client.getUserCourseInfo(rid);

	}

	/**
	 * Every callback only logs the platform; a share's result does not change any state.
	 */
	public UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.i("share", "onResult" + platform);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Log.i("share", "onError" + platform);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Log.i("share", "onCancel" + platform);
			if (platform == SHARE_MEDIA.QQ) {
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The URL is rebuilt on every tap, but it is used only when the dialog is first created.
		String url = AppConfig2.baseUrl + "/Course/CourseInfoh5?uid=" + AppConfig2.getUserId() + "&id=" + recordId;
		if (shareDialog == null) {
			shareDialog = new ShareDialog(this, true);
			shareDialog.setShareContent(AppConfig2.getNick() + "完成了一次训练", "专业的明星私教&营养师，帮你瘦成闪电", url, AppConfig2.getAvatar());
			shareDialog.setExtraClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The in-app share item opens ACPublishShareFeed with the whole record as a
					// JSON string and its title. Every other item goes to the dialog's own
					// handler.
					if (v.getId() == R.id.ll_share_shanshou) {
						if (trainData == null) {
							shareDialog.dismiss();
							return;
						}
						Intent intent = new Intent(ACRecordTrain.this, ACPublishShareFeed.class);
						intent.putExtra("record", trainData.toString());
						intent.putExtra("train", trainData.optString("title"));
						startActivity(intent);

						shareDialog.dismiss();
					} else {
						shareDialog.onShareItemClick(v);
					}
				}
			});
			shareDialog.setShareListener(shareListener);
		}
		shareDialog.show();
	}
}
