/*
 * Shows the detail screen for one run record. It reads the record passed in the intent, fetches
 * the full record from the server, and then displays it in one of several fragments that share a
 * single container. The response handler rebuilds runRecord with its track points and picks an
 * outdoor or indoor fragment from maptype, while the three tab buttons switch between that
 * fragment and a web view fragment. showFragment keeps one currentFragment visible and hides the
 * others. The title bar's right button requests share data for the run and opens a cached share
 * dialog, whose extra action screenshots the outdoor fragment.
 */
package com.evvotix.yoyo.module.mine.record;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.control.share.ShareDialog;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishShareFeed;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACRecordTab extends BaseACCompat implements View.OnClickListener {

	/**
	 * Used both as the log tag and as the request-queue tag for the share request.
	 */
	private static String tag = ACRecordTab.class.getSimpleName();

	/**
	 * Static, so the last tab chosen by selectTab is shared by every instance of this screen and
	 * outlives it; 0, 1 and 2 match the three tab buttons.
	 */
	public static int tabIndex = 1;
	/**
	 * Starts as the record from the intent and is replaced by parseRecordResponse with the
	 * server's version; the fragments read it from here through their host activity.
	 */
	public RunRecord runRecord;

	/**
	 * Copied from the intent's record in onCreate and kept here, because the record built in
	 * parseRecordResponse does not set tag; the indoor fragment reads it to decide on the ≈ prefix
	 * and on distance correction.
	 */
	public int recordTag = 0;

	ImageView backView;
	ImageButton rightButton;
	TextView titleView;

	private Button firstTabButton, secondTabButton, thirdTabButton;
	/**
	 * Taken from the "share" extra, default true; when false, initViews makes the share button
	 * invisible.
	 */
	boolean shareEnabled = true;

	/**
	 * The fragment now visible in the content container, or null before the first showFragment
	 * call; showFragment hides it before showing another.
	 */
	private BaseFR currentFragment;
	private BaseFR targetFragment;
	/**
	 * Either the user passed in the intent or one built from the logged-in account's id and
	 * avatar; the indoor fragment puts its avatar on the map.
	 */
	User user = null;

	/**
	 * Only logs the outcome of each share; no state changes on result, error or cancel.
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
	protected void onCreate(Bundle savedInstanceState) {
		// The intent must carry a "record" parcelable, since its tag and id are read at once.
		// loadRecord only starts a request; its response arrives later on the main thread, so the
		// views and user are set by the time the handler shows a fragment.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_record_tab);
		runRecord = getIntent().getParcelableExtra("record");
		shareEnabled = getIntent().getBooleanExtra("share", true);
		recordTag = runRecord.tag;
		loadRecord(runRecord);
		initViews();
		// must after initViews
		selectTab(0);
		if (getIntent().hasExtra("user")) {
			user = (User) getIntent().getSerializableExtra("user");
		} else {
			user = new User();
			user.avatar = AppConfig2.getAvatar();
			user.uid = AppConfig2.getUserId();
		}
	}

	@Override
	public void applyStatusBarStyle() {
		super.applyStatusBarStyle();
		StatusBarUtil.setStatusBarColor(this, Color.parseColor("#111111"));
	}

	private void initViews() {
		firstTabButton = (Button) findViewById(R.id.tab_iv_0);
		secondTabButton = (Button) findViewById(R.id.tab_iv_1);
		thirdTabButton = (Button) findViewById(R.id.tab_iv_2);
		firstTabButton.setOnClickListener(this);
		secondTabButton.setOnClickListener(this);
		thirdTabButton.setOnClickListener(this);

		backView = (ImageView) findViewById(R.id.iv_actionbar_back);
		rightButton = (ImageButton) findViewById(R.id.title_bar_right_tv);

		titleView = (TextView) findViewById(R.id.title_bar_center_tv);

		backView.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);

		titleView.setVisibility(View.VISIBLE);

		titleView.setText(R.string.record_detail);
		backView.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		if (!shareEnabled) {
			rightButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_bar_right_tv:
			// Uses the current runRecord, which is the intent's record until the server response
			// replaces it.
			shareRun(runRecord.id);
			break;
		case R.id.iv_actionbar_back:
			finish();
			break;

		case R.id.tab_iv_0:
			selectTab(0);
			// maptype "1" or "3" shows the outdoor fragment; any other value, including empty,
			// shows the indoor one. parseRecordResponse applies the same test.
			if ("1".equals(runRecord.maptype) || "3".equals(runRecord.maptype)) {
				showFragment(FRRecordOutRoom.SIMPLE_NAME);
			} else {
				showFragment(FRRecordInRoom.simpleName);
			}
			break;

		case R.id.tab_iv_1:
			// Tabs 1 and 2 both show the same web view fragment, so switching between them swaps
			// no fragment.
			selectTab(1);
			showFragment(FRRecordWebView.TAG);
			break;

		case R.id.tab_iv_2:
			selectTab(2);
			showFragment(FRRecordWebView.TAG);
			break;

		default:
			Log.e(tag, "tabs 5 or -1");
			break;

		}

	}

	/**
	 * Only updates the selected state of the three buttons and the static tabIndex; it shows no
	 * fragment, so callers pair it with showFragment. Values outside 0–2 still set tabIndex but
	 * change no button.
	 */
	public void selectTab(int value) {
		tabIndex = value;
		switch (value) {
		case 0:
			firstTabButton.setSelected(true);
			secondTabButton.setSelected(false);
			thirdTabButton.setSelected(false);
			break;
		case 1:
			firstTabButton.setSelected(false);
			secondTabButton.setSelected(true);
			thirdTabButton.setSelected(false);
			break;

		case 2:
			firstTabButton.setSelected(false);
			secondTabButton.setSelected(false);
			thirdTabButton.setSelected(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Looks up the fragment by tag. If none exists, FragmentFactory builds it and it is added to
	 * the container under that tag, hiding the current one; a null from the factory throws. If it
	 * exists but is not current, the current one is hidden and the target shown, or added if it is
	 * not attached yet. Asking for the current fragment again changes nothing. For example, tab 1
	 * then tab 2 finds the same web view fragment both times, and the second call only runs
	 * loadMode(1).
	 */
	public void showFragment(String Tag) {
		targetFragment = (BaseFR) getSupportFragmentManager().findFragmentByTag(Tag);

		// An existing web view fragment is told to load in mode 1 on every request, even when it
		// is already showing.
		if (targetFragment != null && Tag.equals(FRRecordWebView.TAG)) {
			FRRecordWebView web = (FRRecordWebView) targetFragment;
			web.loadMode(1);
		}

		if (targetFragment == null) {
			// 将跳转转由FragmentFactory来实现
			targetFragment = FragmentFactory.create(Tag);
			if (targetFragment == null) {
				throw new NullPointerException("you should create a new Fragment by Tag" + Tag);
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.lay_content_container, targetFragment, Tag);
			if (currentFragment != null) {
				transaction.hide(currentFragment);
			}
			transaction.commit();

			currentFragment = targetFragment;
		} else {
			if (currentFragment != targetFragment) {
				if (targetFragment.isAdded()) {
					if (targetFragment.isHidden()) {
						Log.d(tag, "toFragment.isHidden() " + Tag + targetFragment.getId());
					}
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					if (currentFragment != null) {
						transaction.hide(currentFragment);
					}
					transaction.show(targetFragment).commit();
				} else {
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					if (currentFragment != null) {
						transaction.hide(currentFragment);
					}
					transaction.add(R.id.lay_content_container, targetFragment, Tag);
					transaction.commit();
				}
				currentFragment = targetFragment;
			}
		}
	}

	/**
	 * Shows a loading indicator and asks the server for the run by id; both the success and error
	 * paths dismiss it. A failure reported in the JSON is shown as a toast. A JSONException while
	 * parsing is only printed, which leaves the intent's record in place.
	 */
	private void loadRecord(RunRecord runRecord) {
		showLoading();
		new ApiClient(this, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				handleResponse(json);
			}

			public void handleResponse(JSONObject json) {
				dismissAllLoading();
				if (JsonHelper.isSuccess(json)) {
					try {
						parseRecordResponse(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showJsonToast(json);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissAllLoading();
				showVolleyError(error);
			}
		}).getRunInfo(runRecord.id);
	}

	/**
	 * Does nothing unless checkSession accepts the response. With errno 0 it stores the raw data
	 * JSON in the static FRRecordWebView.url, builds a new RunRecord from the data fields, and
	 * shows the fragment for its maptype. Through the opt getters, missing fields become empty
	 * strings, 0 for starttime and NaN for second.
	 */
	public void parseRecordResponse(JSONObject json) throws JSONException {
		if (CommonUtils.checkSession(this, json)) {
			switch (json.optInt("errno")) {
			case 0:
				JSONObject data = json.getJSONObject("data");
				FRRecordWebView.url = data.toString();
				RunRecord rr = new RunRecord();
				rr.endtime = data.optString("endtime");
				rr.uid = data.optString("uid");
				rr.starttime = data.optLong("starttime");
				rr.status = data.optString("status");
				rr.mapid = data.optString("mapid");
				rr.second = data.optDouble("second");
				rr.maptype = data.optString("maptype");
				rr.id = data.optString("id");
				rr.metre = data.optString("metre");
				rr.per = data.optString("per");
				rr.cal = data.optString("cal");
				rr.step = data.optString("step");
				rr.fastPace = data.optString("fastpace");
				rr.averPace = data.optString("averpace");
				rr.slowPace = data.optString("slowpace");
				rr.cityId = data.optString("cityid");
				rr.rule = data.optString("rule");
				List<Position> positions = new ArrayList<Position>();
				// Each point may be stored as a JSON object or as a string holding one; getString
				// followed by new JSONObject handles both.
				JSONArray pointsArray = data.optJSONArray("points");
				if (pointsArray != null && pointsArray.length() > 0) {
					for (int j = 0; j < pointsArray.length(); j++) {
						Position p = new Position();
						JSONObject pointJson = new JSONObject(pointsArray.getString(j));
						double x = pointJson.optDouble("x");
						double y = pointJson.optDouble("y");
						// y is used as latitude and x as longitude; a point missing either gets
						// NaN there.
						p._position = new LatLng(y, x);
						String metres = pointJson.optString("metre");
						p.metre = metres;
						p.second = pointJson.optDouble("second");
						p.state = pointJson.optString("state");
						p.step = pointJson.optString("step");
						// An empty metre or step is set to "0" so that each point holds a numeric
						// string for both.
						if (TextUtils.isEmpty(p.metre)) {
							p.metre = "0";
						}
						if (TextUtils.isEmpty(p.step)) {
							p.step = "0";
						}
						positions.add(p);
					}
				}
				// runRecord is replaced before showFragment so that a fragment created there reads
				// this record, track points included.
				runRecord = rr;
				runRecord.pointsList = positions;

				if ("1".equals(runRecord.maptype) || "3".equals(runRecord.maptype)) {
					showFragment(FRRecordOutRoom.SIMPLE_NAME);
				} else {
					showFragment(FRRecordInRoom.simpleName);
				}
				break;

			default:
				AppUtil.showToast(this, R.string.save_sucess);
				break;
			}
		}
	}

	/**
	 * Posts the run id plus the common parameters to the share endpoint. On errno 0 it adds the
	 * record owner's uid to the returned data, which showShareDialog uses to pick the dialog
	 * variant; any other errno shows the server's errmsg. Exceptions while handling show a server
	 * error toast.
	 */
	public void shareRun(String run_id) {
		JSONObject jbo = new JSONObject();
		try {
			jbo.put("run_id", run_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		GzipJsonRequest request = new GzipJsonRequest(Request.Method.POST, AppConfig2.baseUrl + "/Bonus/bonusShare", CommonUtils.addCommonParams(jbo), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				handleResponse(json);
			}

			public void handleResponse(JSONObject json) {
				try {
					if (CommonUtils.checkSession(ACRecordTab.this, json)) {
						switch (json.optInt("errno")) {
						case 0:
							json = json.getJSONObject("data");
							json.put("uid", runRecord.uid);
							showShareDialog(json);
							break;
						default:
							AppUtil.showToast(ACRecordTab.this, json.optString("errmsg"));
							break;
						}
					}
				} catch (Exception e) {
					AppUtil.showToast(ACRecordTab.this, getString(R.string.http_error_server));
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppUtil.showToast(ACRecordTab.this, VolleyErrors.getErrorMessage(error));
			}
		});
		GlobalApplication.getInstance2().addToRequestQueue(request, tag);
	}

	@Override
	protected void onDestroy() {
		// Drops the references to the record and the current fragment before the base class tears
		// down.
		runRecord = null;
		currentFragment = null;

		super.onDestroy();
	}

	/**
	 * Built on the first showShareDialog call and reused afterwards, so its content stays that of
	 * the first share response.
	 */
	ShareDialog shareDialog;
	FRRecordOutRoom outRoomFragment;

	/**
	 * Reads title, content, icon and url from the share data. The outdoor fragment is looked up by
	 * its tag until found, and it exists only if it has been shown. The two-argument dialog is
	 * built only when that fragment exists and the uid matches the logged-in user's id. Any
	 * exception is only logged.
	 */
	public void showShareDialog(JSONObject json) {
		try {
			String title = json.optString("title");
			String desc = json.optString("content");
			String img = json.optString("icon");
			String url = json.optString("url");
			if(outRoomFragment == null) {
				outRoomFragment = (FRRecordOutRoom) getSupportFragmentManager().findFragmentByTag(FRRecordOutRoom.SIMPLE_NAME);
			}
			if(shareDialog == null) {
				// 自己的跑步才能发火拼
				if(outRoomFragment != null && AppConfig2.getUserId().equals(json.optString("uid"))) {
					shareDialog = new ShareDialog(this, true);
				} else {
					shareDialog = new ShareDialog(this);
				}
				shareDialog.setShareContent(title, desc, url, img);
				shareDialog.setShareListener(shareListener);
				// Takes a screenshot of the outdoor fragment. Once it is saved, the publish screen
				// opens with the file path and the current record, and the dialog closes. Without
				// that fragment, the loading indicator is cleared and a toast is shown.
				shareDialog.setExtraClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						if(outRoomFragment != null) {
							outRoomFragment.setScreenshotListener(new ScreenshotListener() {

								@Override
								public void onSaved(String filePath) {
									Intent intent = new Intent(ACRecordTab.this, ACPublishShareFeed.class);
									intent.putExtra("screenshot_url", filePath);
									intent.putExtra("record", runRecord);
									startActivity(intent);
									shareDialog.dismiss();
									dismissAllLoading();
								}
							});
							outRoomFragment.takeScreenshot();
						} else {
							dismissAllLoading();
							Toast.makeText(ACRecordTab.this, "暂时不支持分享", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			shareDialog.show();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
