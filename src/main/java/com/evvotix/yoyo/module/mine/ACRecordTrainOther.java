/*
 * Shows another user's finished-training summary in the same local HTML page as ACRecordTrain. The
 * viewer's avatar, nick and uid come from intent extras rather than from the signed-in user.
 * initViews stores the record id and starts loadRecord. A successful response, with the avatar and
 * nick added, is sent to the page and kept in trainData. Sharing works only when the activity was
 * opened with "isshowback" true, because only then is the right label wired to onClick. Even then
 * it does nothing until trainData has loaded.
 */
package com.evvotix.yoyo.module.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.share.ShareDialog;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishShareFeed;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;

import org.json.JSONObject;

public class ACRecordTrainOther extends BaseACCompat implements View.OnClickListener {

	private static String TAG = ACRecordTrainOther.class.getSimpleName();

	@Bind(R.id.webView)
	BridgeWebView mWebView;

	@Bind(R.id.title_bar_left_tv)
	TextView mTextBack;

	@Bind(R.id.title_bar_right_tv)
	TextView mRightBar;

	@Bind(R.id.title_bar_rl)
	View title_bar_rl;
	@Bind(R.id.title_bar_title_tv)
	TextView mTitle;

	HybridWebView webHelper;
	JSONObject trainData = null;
	String recordId;
	ShareDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_course_finish);

		ButterKnife.bind(ACRecordTrainOther.this);

		initViews();
	}

	/**
	 * recordId is set before loadRecord runs, unlike ACRecordTrain, where it is set after.
	 */
	protected void initViews() {
		webHelper = new HybridWebView(mWebView, "file:///android_asset/course_finish.html");

		RunRecord record = getIntent().getParcelableExtra("record");
		recordId = record.id;
		loadRecord(record.id);

		boolean isShowBack = getIntent().getBooleanExtra("isshowback", false);
		// Without "isshowback" the right label gets no click listener, so the share dialog cannot
		// be opened.
		if (isShowBack) {
			Drawable navigate_left = getResources().getDrawable(R.mipmap.ic_back);
			navigate_left.setBounds(0, 0, navigate_left.getMinimumWidth(), navigate_left.getMinimumHeight());
			mTextBack.setCompoundDrawables(navigate_left, null, null, null);

			title_bar_rl.setBackgroundColor(Color.WHITE);
			mRightBar.setOnClickListener(this);
			mTitle.setText("运动结束");
		}
	}

	@OnClick(R.id.title_bar_left_tv)
	public void back() {
		finish();
	}

	@Override
	protected void onDestroy() {
		GlobalApplication.getInstance2().cancelPendingRequests(TAG);
		super.onDestroy();
		webHelper.destroy();
		webHelper = null;
	}

	private void loadRecord(String rid) {
		// An empty or null id skips the request, leaving trainData null, so later share taps do
		// nothing.
		if (TextUtils.isEmpty(rid)) {
			return;
		}
		ApiClient client = new ApiClient(ACRecordTrainOther.this, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (JsonHelper.isSuccess(response)) {
					try {
						JSONObject course = response.getJSONObject("data");
						// Missing "avatar" or "nick" extras yield null values, and these end up in
						// the share title and image in onClick.
						course.put("avatar", getIntent().getStringExtra("avatar"));
						course.put("nick", getIntent().getStringExtra("nick"));
						// The page is notified before trainData is set. If sendNativeReady throws,
						// trainData stays null and sharing stays disabled.
						webHelper.sendNativeReady(course);

						trainData = course;
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network failures go to the base class's showVolleyError. A response that is not
				// a success is ignored silently.
				showVolleyError(volleyError);
			}
		});

		client.getUserCourseInfo(rid);

	}

	@Override
	public void onClick(View v) {
		if (trainData == null) {
			return;
		}
		// The shared link uses the "uid" extra, not the signed-in user's id.
		String url = AppConfig2.baseUrl + "/Course/CourseInfoh5?uid=" + getIntent().getStringExtra("uid") + "&id="
				+ recordId;
		if (shareDialog == null) {

			// If the signed-in user owns the record, the two-argument dialog is used, as in
			// ACRecordTrain. Anyone else gets the single-argument dialog.
			if (AppConfig2.getUserId().equals(trainData.optString("uid"))) {
				shareDialog = new ShareDialog(ACRecordTrainOther.this, true);
			} else {
				shareDialog = new ShareDialog(ACRecordTrainOther.this);
			}
			shareDialog.setShareContent(trainData.optString("nick") + "完成了一次训练", "专业的明星私教&营养师，帮你瘦成闪电", url,
					trainData.optString("avatar"));
			shareDialog.setExtraClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No null check on trainData is needed here, because onClick returns before
					// the dialog is created while trainData is null.
					if (v.getId() == R.id.ll_share_shanshou) {
						Intent intent = new Intent(ACRecordTrainOther.this, ACPublishShareFeed.class);
						intent.putExtra("record", trainData.toString());
						intent.putExtra("train", trainData.optString("title"));
						startActivity(intent);

						shareDialog.dismiss();
					} else {
						shareDialog.onShareItemClick(v);
					}
				}
			});
		}
		shareDialog.show();
	}

}
