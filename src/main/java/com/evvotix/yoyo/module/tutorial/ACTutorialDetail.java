/*
 * Shows a course's detail page in a web view backed by a JavaScript bridge, and handles
 * downloading, unpacking and playing the course video. initViews reads the launch extras and
 * passes them as initial parameters to the page loaded from the app assets. It also registers
 * handlers the page can call and sets a listener on the course cache. checkAndDownload plays an
 * already unpacked course; otherwise it checks free space and network type before queueing a
 * download, and unzipCourse unpacks a finished archive and plays it. join and courseId go back to
 * the caller as a cancelled result when the user leaves.
 */
package com.evvotix.yoyo.module.tutorial;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.ActionDialog;
import com.evvotix.yoyo.common.control.CacheControl;
import com.evvotix.yoyo.common.control.CacheControl.CourseCache;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.util.GpsUtil;
import com.evvotix.yoyo.common.util.LogUtil;
import com.evvotix.yoyo.common.util.StatusBarUtils;
import com.evvotix.yoyo.common.util.ToastUtil;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.JsBridgeHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ACTutorialDetail extends BaseACCompat implements View.OnClickListener {

    ImageButton backButton, rightButton;
    /**
     * Only one download prompt is kept; a new prompt dismisses the previous one.
     */
    ActionDialog dialog;
    /**
     * Set from the caller's extra and handed back unchanged in the result; 1 shows the menu
     * button.
     */
    int join = 0;
    // 是否隐藏底部按钮
    String noFooter = null;
    BridgeWebView webView;
    JsBridgeHelper jsBridge;
    int courseId;
    TextView titleText;
    /**
     * From the ishaveJoin extra; sent to the page as is_join, 1 or 0.
     */
    private boolean hasJoined = false;
    boolean isSlim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_tutorial);
        Intent intent = getIntent();
        initViews(intent);

    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setColor(this, 0);
    }

    protected void initViews(Intent intent) {
        titleText = (TextView) findViewById(R.id.text_title);
        webView = (BridgeWebView) findViewById(R.id.webView);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        rightButton = (ImageButton) findViewById(R.id.text_right);
        // This visibility is overridden below by the join check.
        rightButton.setVisibility(View.VISIBLE);

        // The bridge loads the bundled course_detail.html from the app assets.
        jsBridge = new JsBridgeHelper(webView, "file:///android_asset/course_detail.html");

        // courseId is 0 when the extra is absent.
        courseId = intent.getIntExtra("courseId", 0);
        join = intent.getIntExtra("join", 0);
        hasJoined = intent.getBooleanExtra("ishaveJoin", false);
        // The title is replaced only when the extra is present and non-empty; otherwise the
        // layout's own text stays.
        if (intent.hasExtra("title")
                && !TextUtils.isEmpty(intent.getStringExtra("title"))) {
            titleText.setText(intent.getStringExtra("title"));

        }

        // Only the extra's presence counts; its value is ignored and the page receives no_footer
        // "1".
        if (intent.hasExtra("no_footer")) {
            noFooter = "1";
        }

        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        if (join == 1) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
        }

        if (intent.hasExtra("is_slim_sm"))
            isSlim = true;

        JSONObject params = new JSONObject();
        try {
            params.put("courseId", courseId);
            // is_guest is the inverse of the login state: 0 when logged in, 1 for a guest.
            params.put("is_guest", GpsUtil.isLogin() ? 0 : 1);
            params.put("is_join", hasJoined ? 1 : 0);
            // no_footer is left out of the parameters entirely unless the extra was given.
            if (noFooter != null)
                params.put("no_footer", noFooter);
            // If any put throws, the error is only logged and the page gets no init parameters.
            jsBridge.setInitParams(params);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }

        jsBridge.setActivity(this);
        jsBridge.registerHandler("playCourse", new PlayCourseHandler(this));

        jsBridge.registerHandler("dataSync", new DataSyncHandler(this));

        // The listener is set on CourseCache itself, and onDestroy calls CourseCache.release
        // before the activity goes.
        CacheControl.CourseCache.setListener(new CacheCallback(this));

        jsBridge.registerHandler("goUserProfilePage", new UserProfileHandler(this));
        jsBridge.registerHandler("goRankListPage", new RankListHandler(this));

    }

    private void unzipCourse(String savePath, String outputPath) {
        // Both paths must be non-empty, or nothing happens, not even a toast. The archive at
        // cachePath plus outputPath is unpacked into cachePath itself, and savePath gets a slash
        // so the info.json check finds the file inside it.
        if (savePath.length() > 0 && outputPath.length() > 0) {
            savePath += "/";

            long result = CourseCache.unzip(CourseCache.cachePath
                    + outputPath, CourseCache.cachePath);

            // A negative unzip result means failure. Success also needs info.json in the unpacked
            // folder; otherwise a failure toast is shown.
            if (result > -1 && isVideoExtracted(savePath)) {
                // 解压成功
                playVideo(savePath);
            } else {
                ToastUtil.show("解压失败,请重试");
            }
        }

    }

    private void playVideo(String path) {
        Intent intent = new Intent(this, ACVideoPlayer.class);
        intent.putExtra("videoPath", path);
        startActivity(intent);
        // This screen is closed as the player opens.
        finish();
    }

    private boolean isVideoExtracted(String path) {
        // info.json marks a finished unpack; path must end with a separator because the name is
        // appended directly.
        File file = new File(path + "info.json");

        return file != null && file.exists();
    }

    private void checkAndDownload(final JSONObject params) {
        // zipSize is a byte count as text; a missing or non-numeric value makes parseFloat throw.
        String videoSize = params.optString("zipSize");
        // Bytes are turned into MB rounded to two decimals: 5,242,880 bytes gives 5.0 and
        // 1,572,864 gives 1.5.
        float videoSizeMb = Math
                .round(Float.parseFloat(videoSize) / 1024 / 1024 * 100) / 100.0F;

        // Each course unpacks into its own folder, cachePath plus courseId, with the trailing
        // slash isVideoExtracted needs.
        String saveCourseDir = CourseCache.cachePath
                + params.optString("courseId") + "/";
        int netStatus = GpsUtil.getNetworkType(this, true);

        // An already unpacked course plays at once, with no space or network check.
        if (isVideoExtracted(saveCourseDir)) {
            // 已经解压
            playVideo(saveCourseDir);
        } else {
            // 检测空间
            if (!CourseCache.hasEnoughSpace(Long.parseLong(params
                    .optString("zipSize")))) {
                // 存储空间不足
                DialogUtils.showDialog(this, "内存已经满了,请清除完内存后在下载", "好的",
                        new DialogUtils.DialogCallback() {

                            @Override
                            public void callback() {
                            }
                        }, null, null);
            } else {
                // 检测网络状态
                if (netStatus == 1) {
                    // Network type 1 downloads without asking; any other value asks for
                    // confirmation, showing the size in MB.
                    startDownload(params);
                } else {

                    // 提示下载
                    final ActionDialog.Builder builder = new ActionDialog.Builder(
                            this);
                    builder.setCancelable(true);
                    builder.setShowTitle(false);
                    builder.setMessageColor(getResources().getColor(
                            R.color.text_color_blue));
                    builder.setMessage("下载视频会消耗流量(" + videoSizeMb + "MB),确定下载吗?");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    startDownload(params);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    // Any earlier prompt is dismissed first, so only one is shown and the field
                    // tracks the current one.
                    if (null != dialog) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = builder.build();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setGravity(Gravity.CENTER);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        }
        return;
    }

    private void startDownload(final JSONObject params) {
        // The archive is queued under the course id using the application context, and startQueue
        // sets the queue going.
        CourseCache.download(getApplicationContext(), params.optString("courseId"), params.optString("zipUrl"));
        CourseCache.startQueue();
    }

    @Override
    protected void onDestroy() {
        CacheControl.CourseCache.release();
        super.onDestroy();
        // The bridge is released after super.onDestroy and the field is nulled, so jsBridge is
        // null from then on.
        jsBridge.release();
        jsBridge = null;
    }

    @Override
    public void onBackPressed() {
        // the result has to be set before finishing, otherwise it is dropped
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra("join", join)
                .putExtra("courseId", courseId));
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The back button returns the same cancelled result, with join and courseId, as the system
        // back key.
        if (v.getId() == backButton.getId()) {
            setResult(Activity.RESULT_CANCELED,
                    new Intent().putExtra("join", join).putExtra("courseId",
                            courseId));
            finish();
        } else if (v.getId() == rightButton.getId()) {
            // The menu button asks the page to show its menu through the bridge handler showMenu,
            // with an empty payload and no callback.
            jsBridge.callHandler("showMenu", "", null);
        }
    }

}
