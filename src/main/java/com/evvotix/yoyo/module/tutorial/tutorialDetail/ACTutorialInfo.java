/*
 * Shows one course's detail in a bridged web page and, from its start button, either downloads and
 * plays a video course or opens the run, diet, circuit or main screen that the course's "action"
 * names. onCreate wires the views, reads the course id, join flag and display options from the
 * intent, then has a TutorialDetailPresenter load the detail; the TutorialDetailView methods
 * implemented here are where the presenter's results land. The joined state lives both in
 * joinStatus and in presenter.courseData's "join" key, and each change to joinStatus is followed
 * by updateJoinButton. Download progress, success and failure arrive through a listener set on
 * DownloadManager2, which onDestroy releases.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.control.download.DownloadListener;
import com.evvotix.yoyo.common.control.download.DownloadManager2;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.circuit.ACCircuit;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.flashfit.ACFlashFitTopList;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.run.RunDataCheckTask;
import com.evvotix.yoyo.module.tutorial.ACVideoPlayer;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.b.TutorialDetailPresenter;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.c.TutorialDetailView;
import com.wq.runlibrary.model.RunDaoExcutor;
import com.wq.runlibrary.model.RunInfo;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;
import com.wq.runlibrary.util.RunSettingConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始课程页面
 */
public class ACTutorialInfo extends ACTutorialBase implements View.OnClickListener, TutorialDetailView {


    TextView titleView;
    BridgeWebView webView;
    ImageButton backButton;
    Button rightButton;
    LinearLayout progressLayout;
    ProgressBar progressBar;
    Button startButton;
    /**
     * Wraps webView around the bundled course_detail.html page; registerCallbacks adds its JS
     * handlers, and onDestroy destroys and nulls it.
     */
    HybridWebView jsBridge;
    /**
     * 1=已参加
     */
    int joinStatus = 0;
    /**
     * 课程Id
     */
    int courseId;
    /**
     * 用于课程详情加载的Presenter
     */
    TutorialDetailPresenter presenter;
    /**
     * One dialog slot shared by the download confirmation and the errno -21 prompt; whoever builds
     * a new one dismisses the previous one first.
     */
    CustomDialog confirmDialog;
    /**
     * 控制课程详情页面的展示内容
     */
    private boolean isSlimSm = false;


    /**
     * The order matters: initViews must run before handleIntent, which writes into the views, and
     * handleIntent must set courseId before loadCourseDetail sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_tutorial_info);

        initViews();
        handleIntent(getIntent());
        loadCourseDetail();
        registerCallbacks();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * 页面控件的初始化
     */
    protected void initViews() {
        titleView = (TextView) findTypedView(R.id.text_title);
        webView = (BridgeWebView) findTypedView(R.id.webView);
        backButton = (ImageButton) findTypedView(R.id.btn_back);
        rightButton = (Button) findTypedView(R.id.text_right);
        // The bridge is created here because registerCallbacks, called later from onCreate,
        // registers its handlers on it.
        jsBridge = new HybridWebView(webView, "file:///android_asset/course_detail.html",
                true);
        progressLayout = (LinearLayout) findTypedView(R.id.ll_progress);
        progressBar = (ProgressBar) findTypedView(R.id.progressBar);
        startButton = (Button) findTypedView(R.id.btn_start);

        startButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // This is only a starting state; handleIntent's call to updateJoinButton then sets the
        // final visibility.
        rightButton.setVisibility(View.VISIBLE);
        // The progress area stays hidden until dismissDialog swaps it in for the start button at
        // download time.
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * 从Intent获取页面所需要的参数
     *
     * @param intent intent
     */
    private void handleIntent(Intent intent) {
        // A missing courseId defaults to 0, which loadCourseDetail then sends as the string "0".
        courseId = intent.getIntExtra("courseId", 0);
        joinStatus = intent.getIntExtra("join", 0);
        // An empty title extra counts as missing, so the default heading is used instead.
        if (intent.hasExtra("title") && !TextUtils.isEmpty(intent.getStringExtra("title"))) {
            String courseTitle = intent.getStringExtra("title");
            titleView.setText(courseTitle);
        } else {
            titleView.setText("课程详情");
        }
        // Only the key's presence matters here; its value is never read, so even a false extra
        // turns slim mode on.
        if (intent.hasExtra("is_slim_sm")) {
            isSlimSm = true;
        }
        if (intent.hasExtra("no_footer")) {
            startButton.setVisibility(View.GONE);
        }
        // Needs both joinStatus and isSlimSm to be set above, since both decide the button's
        // visibility.
        updateJoinButton();
    }

    /**
     * 更新右上角收藏按钮
     */
    private void updateJoinButton() {
        // INVISIBLE rather than GONE keeps the button's space in the title bar. It is shown only
        // for a joined course outside slim mode.
        if (joinStatus == 0 || isSlimSm) {
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 加载课程详情
     */
    private void loadCourseDetail() {
        // The presenter is built with this activity as its view, and courseData is later read from
        // it by onClick, trackStartClick and the result callbacks.
        presenter = new TutorialDetailPresenter(this);
        presenter.loadDetail(this, courseId + "");
    }

    private void unzipAndOpen(String filepath, String filename) {
        // If either value is empty, nothing happens: no toast and no player.
        if (filepath.length() > 0 && filename.length() > 0) {

            String filepath_new = filepath + "/";
            // With localPath "/d/12" and fileName "12.zip", this copies "/d/12/12.zip" into the
            // tutorial directory. Failure is a result of -1 or below, or no info.json under
            // "/d/12/".
            int r = DownloadManager2.copyFile(filepath_new + filename, DownloadManager2.tutorialDir);
            if (r <= -1 || !isVideoExtracted(filepath_new)) {
                AppUtil.showToastSafe("解压失败,请重试");
            } else {
                playVideo(filepath_new);
            }
        }
    }

    /**
     * 视频播放
     */
    private void playVideo(String dir) {
        // The player receives the directory, not a file, and this page finishes so that going back
        // skips it.
        Intent intent = new Intent(ACTutorialInfo.this, ACVideoPlayer.class);
        intent.putExtra("videoPath", dir);
        startActivity(intent);
        ACTutorialInfo.this.finish();
    }

    private boolean isVideoExtracted(String filepath_new) {
        // A course directory counts as ready when it holds an info.json file.
        File info = new File(filepath_new + "info.json");
        return info != null && info.exists();

    }

    /**
     * 课程下载
     */
    private void handleCourseDownload(final JSONObject data) {
        // zip_size is in bytes and is turned into MB rounded to two decimals. For example, 1572864
        // bytes gives 1.5, and 1.23456 MB becomes round(123.456)=123, divided by 100, which is
        // 1.23.
        float mz = Float.parseFloat(data.optString("zip_size")) / 1024 / 1024;
        float mz_up = Math.round(mz * 100) / (float) 100;

        // The local folder for a course is the tutorial directory plus the course id, e.g.
        // "<tutorialDir>12/", the same place isVideoExtracted checks.
        final String filepath = DownloadManager2.tutorialDir + data.optString("id") + "/";
        final int netType = CommonUtils.getNetworkType(ACTutorialInfo.this, true);
        // A course that is already extracted plays at once, with no space, network or confirmation
        // checks.
        if (isVideoExtracted(filepath)) {
            playVideo(filepath);
        } else {

            // The free-space check uses the raw byte count, not the rounded MB figure shown to the
            // user.
            if (!DownloadManager2.hasFreeSpace(Long.parseLong(data.optString("zip_size")))) {
                DialogUtils.showDialogSafely(ACTutorialInfo.this, "内存已经满了,请清除完内存后在下载", "好的", new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                DialogUtils.dismissDialog();
                            }
                        }, null, null);
            } else {
                // When the network type code is 1, the download starts without asking, as long as
                // a connection exists; any other code goes through a confirmation that quotes the
                // size in MB.
                if (netType == 1) {
                    if (!CommonUtils.isNetworkConnected(ACTutorialInfo.this)) {
                        AppUtil.showToastSafe(getString(R.string.net_offline));
                        return;
                    }
                    startDownload(data);
                } else {
                    if (!CommonUtils.isNetworkConnected(ACTutorialInfo.this)) {
                        AppUtil.showToastSafe(getString(R.string.net_offline));
                    } else {
                        // Building the confirmation dialog here means it reflects the current
                        // mz_up; the positive button starts the download with the same data.
                        CustomDialog.CustomDialogBuilder builder3 = new CustomDialog.CustomDialogBuilder
                                (ACTutorialInfo.this);
                        builder3.setTitleHidden(true).setMessageColor(getResources().getColor(R.color
                                .text_color_blue)).setMessage("下载视频会消耗流量(" + mz_up + "MB),确定下载吗?");
                        builder3.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload(data);
                                dialog.cancel();
                            }


                        });
                        builder3.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }


                        });
                        // Dismisses any earlier dialog still held in the shared slot before the
                        // new one replaces it.
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }
                        confirmDialog = builder3.create();
                        confirmDialog.setCanceledOnTouchOutside(false);
                        confirmDialog.getWindow().setGravity(Gravity.CENTER);
                        confirmDialog.setCancelable(true);
                        confirmDialog.show();
                    }
                }
            }
        }
    }

    private void startDownload(JSONObject data) {
        // The task is keyed by the course id, and its zip is later handed to the listener's
        // onSuccess, which extracts and plays it.
        DownloadManager2.addTask(this.getApplicationContext(), data.optString("id"), data.optString
                ("zip_url"));
        DownloadManager2.startAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so run data is checked again each time the user comes back to this
        // page.
        syncRunData();
    }

    @Override
    protected void onDestroy() {
        // Releases the download manager before the activity goes down; the presenter is detached
        // last so that no callback reaches a destroyed view.
        DownloadManager2.release();
        super.onDestroy();
        jsBridge.destroy();
        jsBridge = null;
        presenter.detachView();
        presenter = null;
    }

    @Override
    public void onBackPressed() {
        // 结果需在页面关闭前设置
        setResult(0, new Intent().putExtra("join", joinStatus).putExtra("courseId", courseId));
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The back button returns the same result as onBackPressed, so the caller sees the current
        // join flag and course id either way.
        if (v.getId() == backButton.getId()) {
            setResult(0, new Intent().putExtra("join", joinStatus).putExtra("courseId", courseId));
            finish();
        } else if (v.getId() == rightButton.getId()) {
            // Reads the id and action from the loaded course data instead of the courseId field;
            // these calls assume the detail has already loaded.
            String outAction = presenter.courseData.optString("action");
            final String courseId = presenter.courseData.optString("id");
            presenter.reportProgress(this, courseId, outAction);
        } else if (v.getId() == startButton.getId()) {
            // Nothing happens unless requireLogin returns true. After that, the presenter is asked
            // to show the data and the start click is tracked.
            if (AppUtil.requireLogin(this)) {
                presenter.showData();
                trackStartClick();
            }

        }
    }

    public void trackStartClick() {
        // The analytics event depends on the action. "slim_sm" gets one event, and any other
        // action gets the slim-mode or the tool event depending on isSlimSm. The cardTitle is
        // "id:title", e.g. "12:Morning run".
        if (presenter.courseData != null) {
            String id = presenter.courseData.optString("id");
            String title = presenter.courseData.optString("title");
            String action = presenter.courseData.optString("action");
            // optString returns "" for a missing key, so a course without an action falls to the
            // else branch.
            if (action != null) {
                if (action.equals("slim_sm")) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("cardTitle", id + ":" + title);
                    CommonUtils.onEvent(getActivityContext(), "click_xia_kaishi", map);
                } else {//分为瘦身页面和训练模块
                    if (isSlimSm) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("cardTitle", id + ":" + title);
                        CommonUtils.onEvent(getActivityContext(), "click_xiaYundong_kaishi", map);
                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("cardTitle", id + ":" + title);
                        CommonUtils.onEvent(getActivityContext(), "click_gongju_kaishi", map);
                    }


                }
            }
        }
    }

    private void registerCallbacks() {
        // The listener is set on DownloadManager2 itself, so it reaches this page only while this
        // activity is the one that set it.
        DownloadManager2.setListener(new DownloadListener() {

            @Override
            public void onSuccess(String localPath, String url, String fileName) {
                Logger.error("onSuccess", "onSuccess localPath :" + localPath + ";   url : " +
                        url + ";   zipName : " + fileName);
                // A successful download goes straight to extraction and, if that works, to the
                // player.
                unzipAndOpen(localPath, fileName);
            }

            @Override
            public void onError(String localPath, String url, Exception e) {
                // The progress bar gives way to the start button again, so the download can be
                // retried.
                presenter.hideLoading();
                // Restores the start button and hides the progress area so the user can try again.
                AppUtil.showToastSafe(getString(R.string.net_offline));
                startButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                // The loading indicator is dropped as soon as the download begins; progress then
                // shows in the progress bar.
                presenter.hideLoading();

            }

            @Override
            public void onProgress(long total, long download) {

                // The percent is truncated toward zero. For example, total 2000 and download 500
                // give 0.25 times 100, which is 25, and 1999 of 2000 gives 99.
                int percent = (int) ((float) (download / (float) total) * 100);
                presenter.showStep(percent);
            }

            @Override
            public void onComplete() {

            }
        });

        // 跳转到用户日志列表
        jsBridge.registerHandler("goUserProfilePage",
                new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction
                            callback) {
                        // Jumps only with a non-empty user id from the page. Otherwise the page
                        // gets a flag -1 reply and no screen opens.
                        if (!TextUtils.isEmpty(data)) {
                            Intent intent = new Intent(ACTutorialInfo.this, ACMomentsList.class);
                            intent.putExtra(IntentKeys.KEY_UID, data);
                            startActivity(intent);
                        } else {
                            callback.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                        }
                    }
                });
        // 跳转到排行榜
        jsBridge.registerHandler("goRankListPage",
                new BridgeHandler() {

                    @Override
                    public void handler(String data, CallBackFunction
                            callback) {
                        // The page's data becomes hero_id, and the rank list opens on its global
                        // route.
                        if (!TextUtils.isEmpty(data)) {
                            Intent intent = new Intent(ACTutorialInfo.this, ACFlashFitTopList.class);
                            intent.putExtra("hero_id", data);
                            intent.putExtra("route", "GlobalRank");
                            startActivity(intent);
                        } else {
                            callback.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                        }
                    }
                });

        // 重新加载
        jsBridge.registerHandler("reload", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction
                    callback) {
                // Reloads using the courseId field read from the intent, not the id inside the
                // loaded data.
                presenter.loadDetail(ACTutorialInfo.this, courseId + "");
            }
        });
    }

    /**
     * 根据课程类型修改开始按钮文本
     *
     * @param data
     */
    private void updateStartButtonText(JSONObject data) {
        // optInt returns 0 for a missing key, so a course with no join or course_cnt reads as not
        // joined with zero runs.
        int join = data.optInt("join");
        int courseCnt = data.optInt("course_cnt");
        // 按钮文本
        String buttonTxt = null;
        // A missing action reads as "" and falls to the default label.
        switch (data.optString("action")) {
            case "course":
                if (join == 0)
                    buttonTxt = "开始训练";
                else
                    buttonTxt = "开始第 " + (courseCnt + 1) + " 次训练"; // 本次为第几次训练
                break;
            case "inroom":
            case "outroom":
                buttonTxt = "开始跑步";
                break;
            case "world":
                buttonTxt = "开始环跑";
                break;
            case "slim_sm":
                buttonTxt = "开始闪瘦";
                break;
            default:
                buttonTxt = "开始记录";
                break;
        }
        startButton.setText(buttonTxt);
    }

    @Override
    public void showDetailLoading()

    {
        showLoading();

    }

    @Override
    public void hideLoading() {

        dismissAllLoading();

    }

    @Override
    public void setStep(int progress) {

        progressBar.setProgress(progress);

    }

    @Override
    public void showData(JSONObject data) {

        // A null payload is treated as a network failure, and only the offline toast is shown.
        if (data == null) {
            AppUtil.showToastSafe(getString(R.string.net_offline));
            return;
        }
        // Data without an action does nothing at all.
        if (data.has("action")) {
            // 课程数据提交
            if (1 != data.optInt("join")) {
                final String outAction = data.optString("action");
                final String courseId = data.optString("id");
                // Slim mode submits lastIsSkip "0", and every other mode submits "1".
                int lastIsSkip = isSlimSm ? 0 : 1;
                presenter.submitAnswers(this, courseId, outAction, "" + lastIsSkip, "0");
                // A slim course that was not joined stops after submitting; showSubmitResult then
                // finishes the page.
                if (outAction.equals("slim_sm")) {
                    return;
                }
            }
            // Each case either sets a target class on this intent or returns. An intent with no
            // component reaches no screen.
            Intent intent = new Intent();
            switch (data.optString("action")) {
                // 视频课程
                case "course":

                    // A video course needs id, zip_size and zip_url. Without all three, the switch
                    // falls through with no target, and nothing opens.
                    if (data.has("id") && data.has("zip_size") && data.has("zip_url")) {
                        de.greenrobot.event.EventBus.getDefault().post(new RefreshEvent(true));
                        handleCourseDownload(data);
                        return;
                    }
                    break;
                case "inroom":
                    // Type 0 is the indoor run. If checkRunningActivity reports a clash, its toast
                    // has already been shown, so the method just returns.
                    if (!checkRunningActivity(0)) {
                        intent.setClass(ACTutorialInfo.this, RunInActivity.class);
                        intent.putExtra("run_config", RunSettingConfig.initRuninConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                    } else {
                        return;
                    }
                    break;
                case "outroom":
                    // Outdoor runs need GPS on before the run state is even checked.
                    if (!CommonUtils.isGpsEnabled(ACTutorialInfo.this)) {
                        AppUtil.showToastSafe(ACTutorialInfo.this, getResources().getString(R.string.run_out_gps_close));
                        return;
                    }
                    if (!checkRunningActivity(1)) {
                        intent.setClass(ACTutorialInfo.this, RunOutActivity.class);
                        intent.putExtra("run_config", RunSettingConfig.initRunOutConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                    } else {
                        return;
                    }
                    break;
                // 食物
                case "meal":
                    if (!CommonUtils.isNetworkConnected(ACTutorialInfo.this)) {
                        AppUtil.showToastSafe(ACTutorialInfo.this, getResources().getString(R.string.net_offline));
                        return;
                    }
                    intent.setClass(ACTutorialInfo.this, ACDietWithPager.class);

                    break;
                //极速环跑
                case "world":
                    intent.setClass(ACTutorialInfo.this, ACCircuit.class);
                    break;
                // Reached only for a slim course that is already joined. The page finishes, and
                // the main screen is still started below because the intent now has a component.
                case "slim_sm":
                    intent.setClass(ACTutorialInfo.this, ACMain.class);
                    finish();
                    break;
                // 暂不处理
                default:
                    break;
            }
            // 未指定目标页面时不跳转
            if (intent.getComponent() != null) {
                // Only the "course" case without its zip fields and the default case leave the
                // component unset here.
                startActivity(intent);
            }
        }
    }

    @Override
    public void dismissDialog() {
        // Swaps the start button for the download progress bar; the button stays hidden
        // afterwards, unless the download fails.
        startButton.setVisibility(View.GONE);
        // The progress layout hosts the progressBar that setStep updates during the download.
        progressLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void showSubmitResult(JSONObject result) {
        // 更新联网数据 join
        joinStatus = 1;
        updateJoinButton();
        try {
            // The join flag is stored as the string "1"; optInt still parses it as 1 when it is
            // read back.
            presenter.courseData.put("join", "1");
        } catch (Exception e) {
            Logger.logException(e);
        }
        // A slim course asks listeners to refresh with NEED_TOP and closes this page. Any other
        // course only asks for a plain refresh and stays open.
        if ("slim_sm".equals(presenter.courseData.optString("action"))) {
            de.greenrobot.event.EventBus.getDefault().post(new RefreshEvent(true,
                    RefreshEvent.RefreshAction.NEED_TOP));
            finish();
        } else {
            de.greenrobot.event.EventBus.getDefault().post(new RefreshEvent(true,
                    RefreshEvent.RefreshAction.NONE));
        }
    }

    @Override
    public void showFeedback(JSONObject result) {
        // 更新联网数据 join
        joinStatus = 0;
        updateJoinButton();
        try {
            // Reverts to not joined, then updates the start label, which for a video course goes
            // back to the first-training text.
            presenter.courseData.put("join", "0");
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The label is rebuilt from courseData after its join was reset above, so the "course"
        // case picks the not-joined text.
        updateStartButtonText(presenter.courseData);
        de.greenrobot.event.EventBus.getDefault().post(new RefreshEvent(true));
    }

    @Override
    public void showError(JSONObject result) {

        // Only errno -21 gets a confirmation dialog showing the server's errmsg. Every other error
        // is shown as a toast.
        if (result.optInt("errno") == -21) {
            CustomDialog.CustomDialogBuilder builder3 = new CustomDialog.CustomDialogBuilder
                    (ACTutorialInfo.this);
            builder3.setTitleHidden(true).setMessageColor(getResources().getColor(R.color.text_color_blue)).setMessage
                    (result.optString("errmsg"));
            builder3.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Reads id and action again when the button is pressed, so the values come
                    // from the course data as it is at that moment.
                    final String courseId = presenter.courseData.optString("id");
                    final String outAction = presenter.courseData.optString("action");

                    // Confirming resubmits with both trailing flags set to "1", unlike the "0"/"1"
                    // and "0" used from showData.
                    presenter.submitAnswers(ACTutorialInfo.this, courseId, outAction, "1", "1");

                    dialog.cancel();
                }


            });
            builder3.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }


            });
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            confirmDialog = builder3.create();
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.getWindow().setGravity(Gravity.CENTER);
            confirmDialog.setCancelable(true);
            // The dialog is skipped if the page is finishing or it is already on screen.
            if (!isFinishing() && !confirmDialog.isShowing())
                confirmDialog.show();
        } else {
            showJsonToast(result);
        }
    }

    public boolean checkRunningActivity(int type) {
        // Returns true when the requested run must not start, after a toast has told the user why.
        boolean isRun = false;
        RunInfo runInfo = RunDaoExcutor.newInstance().readRuninfofromDB();
        if (runInfo != null) {
            // 正在跑步中
            if (runInfo.getState() == 2 || runInfo.getState() == 1) {
                // 需要启动的跑步和数据库中的跑步不同,进行提示不进行跑步页面的启动
                if (runInfo.getRunType() != type) {
                    // Asking for indoor (0) while the stored run is outdoor gives the outdoor
                    // message, and the reverse gives the indoor message.
                    if (type == 0) {
                        showToastMessage("当前正在室外跑步");

                    } else {
                        showToastMessage("当前正在室内跑步");

                    }
                    isRun = true;
                }
            } else if (runInfo.getState() == 3) {
                // 数据库中出现3:数据在提交过程中,后台正在跑步数据提交的过程,提示正在提交跑步数据,此时不启动跑步页面
                showToastMessage("正在提交跑步数据...");
                new RunDataCheckTask(GlobalApplication.getInstance2()).execute();
                isRun = true;
            }
        }
        return isRun;
    }

    @Override
    public void showNetworkError() {
        dismissAllLoading();
        // Passes null instead of course data to the page, and the loading indicator is dismissed
        // first.
        jsBridge.sendNativeReady((JSONObject) null);
    }

    @Override
    public void showDetail(JSONObject data) {
        // The page receives the detail wrapped under a "course" key, e.g. {"course": {...}}.
        JSONObject d = new JSONObject();
        try {
            d.put("course", data);
            jsBridge.sendNativeReady(d);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // A missing join key reads as 0 and hides the right button.
        joinStatus = data.optInt("join");
        updateJoinButton();

        // 根据课程类型修改开始按钮文本
        updateStartButtonText(data);
    }

    public void syncRunData() {
        // Each call builds and runs a new check task bound to this activity.
        new RunDataCheckTask(this).execute();
    }


}
