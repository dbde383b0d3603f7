/*
 * Shows the splash screen briefly and then opens ACMain. On each start it requests fresh API
 * config, draws the splash image and link from the config already saved, and sets up the share,
 * analytics and crash-report SDKs. A SkipTimer counts down on the skip label and navigates early.
 * navigateToMain cancels the timer and finishes the activity.
 */
package com.evvotix.yoyo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.tencent.bugly.crashreport.CrashReport;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.stats.ActivePingReporter;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.utils.Log;

import org.json.JSONObject;

public class ACSplash extends Activity implements View.OnClickListener {

	@Bind(R.id.iv_splash)
	ImageView imageView;
	@Bind(R.id.iv_splash_logo)
	ImageView ivSplashLogo;
	@Bind(R.id.tv_jump)
	TextView mTextJump;
	private SkipTimer timer;
	private String splashUrl;
	private String splashName;
	/**
	 * The number shown on the skip label. Each tick lowers it by one, and navigation happens when
	 * it reaches 1.
	 */
	private int countdown = 3;
	/**
	 * Set only at the end of initSdks. Until then, tapping the skip label and the timer's onFinish
	 * do nothing.
	 */
	private boolean canJump = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_splash);
		ButterKnife.bind(this);

		imageView.setOnClickListener(this);
		mTextJump.setOnClickListener(this);

		// Either condition counts as logged out, so any leftover system token is cleared.
		if (AppConfig2.getLoginState() == 0 || AppConfig2.getUserId().equals("0")) {
			AppState.setSysToken("");
		}

	}

	/**
	 * Cancelling first keeps later ticks from calling this again after the activity has finished.
	 */
	void navigateToMain() {
		if (timer != null) {
			timer.cancel();
		}
		startActivity(new Intent(ACSplash.this, ACMain.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_splash) {
			// Only a link longer than two characters counts. With no link, tapping the image does
			// nothing.
			if (!TextUtils.isEmpty(splashUrl) && splashUrl.length() > 2) {
				navigateToMain();
				// Started after ACMain, so the gift page opens on top of the main screen.
				startActivity(new Intent(this, ACLuckGift.class)
						.putExtra("title", splashName)
						.putExtra("url", splashUrl));
			}

		} else if (v.getId() == R.id.tv_jump) {
			if (canJump) {
				navigateToMain();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The config reply arrives later, so loadSplashAd below normally reads the config stored
		// before this request.
		fetchSettings();
		loadSplashAd();
		initSdks();
	}

	public void loadSplashAd() {
		String apiConfig = AppState.getApiConfig();
		if (!TextUtils.isEmpty(apiConfig)) {
			try {
				// If the data or splash object is missing, the next call throws. The catch logs
				// it, and the timer below still starts.
				JSONObject data = new JSONObject(apiConfig).optJSONObject("data");
				JSONObject splash = data.optJSONObject("splash");
				splashName = splash.optString("name");
				splashUrl = splash.optString("url");
				String img = splash.optString("img");
				Glide.with(getApplicationContext())
						.load(img)
						.placeholder(R.mipmap.splash)
						.into(imageView);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		if (timer != null) {
			timer.cancel();
		}
		// The timer is set to 5000 ms with 1000 ms ticks. The countdown from 3 reaches 1 on the
		// second tick and navigates, so onFinish is only a fallback.
		timer = new SkipTimer(5000, 1000);
		timer.start();
	}

	public void fetchSettings() {
		ApiClient apiClient = new ApiClient(GlobalApplication.getInstance2(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				saveSettings(response);

			}

			public void saveSettings(JSONObject response) {
				if (JsonHelper.isSuccess(response)) {
					AppState.setApiConfig(response.toString());
				}
			}
		});
		apiClient.getApiConfig(null);
	}

	public void initSdks() {

		long start = System.currentTimeMillis();
		{
			PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
					"YOUR_WEIXIN_APP_SECRET");
			PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY",
					"YOUR_WEIBO_APP_SECRET");
			PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			Log.LOG = AppConfig2.debug;
			com.umeng.socialize.Config.IsToastTip = AppConfig2.debug;

			initUmengSdk();
		}
		{
			CrashReport.initCrashReport(GlobalApplication.getInstance2(),
					"YOUR_BUGLY_APP_ID", AppConfig2.debug);
		}
		{
			ActivePingReporter.reportActive(GlobalApplication.getInstance2());
		}

		canJump = true;
		// Logs how many milliseconds the SDK setup took.
		Logger.error("time_test", "闪屏初始化:"+(System.currentTimeMillis()-start));
	}

	public void initUmengSdk() {
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.setCatchUncaughtExceptions(false);
		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this,
				"YOUR_UMENG_APP_KEY", AppConfig2.getChannel(),
				MobclickAgent.EScenarioType.E_UM_NORMAL);

		// Umeng crash capture is off both here and through setCatchUncaughtExceptions, which
		// leaves crash reporting to the Bugly CrashReport set up in initSdks.
		config.mIsCrashEnable = false;
		MobclickAgent.startWithConfigure(config);
		AppState.initShareApi(ACSplash.this);
	}

	@Override
	protected void onDestroy() {
		// Keeps a pending tick or finish from starting ACMain after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	class SkipTimer extends CountDownTimer {

		public SkipTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (canJump) {
				navigateToMain();
			}

		}

		@Override
		public void onTick(long millisUntilFinished) {
			countdown--;
			// Example: starting from 3, the first tick shows "2 跳过". The next tick shows "1 跳过"
			// and navigates, whether or not canJump is set.
			mTextJump.setText(countdown + " 跳过");
			if (countdown <= 1) {
				navigateToMain();
			}
		}
	}
}
