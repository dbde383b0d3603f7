/*
 * Runs the settings screen: it fills the title bar and version label, keeps a switch in step with
 * the chat settings' enabled flag, and sends each row click to one handler. That handler clears
 * the tutorial cache after a confirmation, opens an app-store page with a web fallback, checks for
 * updates, logs out, or shows the About fragment in a container. An update check that returns an
 * APK address leads to a confirmation dialog, then a DownloadManager download that a background
 * thread polls before it opens the installer. Logout first leaves the chat client when it is
 * connected, then runs the app logout and broadcasts a logout action. The logout and update
 * dialogs share one dialog field, so only one is held at a time and onDestroy can dismiss it.
 */
package com.evvotix.yoyo.module.mine.setting;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.base.ResultCallback;
import com.evvotix.yoyo.common.chat.ChatSettings;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.control.MessageToast;
import com.evvotix.yoyo.common.control.FileLocations;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.FragmentUtil;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.file.FilesDirectoryUtil;

import java.util.List;

import org.json.JSONObject;

public class ACSetting extends BaseACCompat {
    private static final String TAG = "ACSetting";
    /**
     * The list order follows the id order, so get(0) is the left title view and get(1) the centre
     * title.
     */
    @Bind({R.id.title_bar_left_tv, R.id.title_bar_center_tv})
    List<TextView> tv_line_object;
    @Bind(R.id.tv_update_version)
    TextView up_verion;
    @Bind(R.id.sc_messgae)
    SwitchCompat switchBtu;
    /**
     * Stays null until onCreate, so the switch listener and setSwitchState can only run after it
     * is created.
     */
    ChatSettings settings = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_mine_setting);
        // Binding must come before any use of the annotated fields below, because they are null
        // until then.
        ButterKnife.bind(this);
        settings = new ChatSettings(this);
        tv_line_object.get(0).setVisibility(View.VISIBLE);
        tv_line_object.get(1).setText(getResources().getString(R.string.setting_title));
        // The label is the prefix resource, then the version name, then the test suffix only when
        // testMode is set. For version "1.2" outside test mode the suffix is empty, giving the
        // prefix followed by "1.2".
        up_verion.setText(getText(R.string.update_version_text) + AppConfig2.getVersionName() + (AppConfig2.testMode ? getString(R.string.update_version_text_test) : ""));
        // The switch is set before the listener is attached, so this first setChecked does not
        // call settings.setEnabled and write the stored value back.
        setSwitchState(switchBtu);
        switchBtu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.setEnabled(b);
            }
        });
    }

    /**
     * Mirrors the stored enabled flag onto the switch.
     */
    private void setSwitchState(SwitchCompat switchBtu) {
        if (settings.isEnabled()) {
            switchBtu.setChecked(true);
        } else {
            switchBtu.setChecked(false);
        }
    }

    @OnClick(R.id.btn_back)
    public void onbackclick(View view) {
        finish();
    }

    @OnClick({R.id.rl_clear_cache, R.id.rl_evaluation_app, R.id.rl_feedback, R.id.rl_about_yoyo, R.id.rl_update, R.id.rl_quit_yoyo})
    public void goToTrigger(RelativeLayout rl) {
        // Only these six row ids reach this method, and rl_feedback and any other id fall through
        // without doing anything.
        switch (rl.getId()) {
            case R.id.rl_clear_cache:

                // Deletion runs only after the user confirms; cancelling closes the dialog and
                // leaves the files untouched.
                DialogUtils.showDialogSafely(this,
                        "清空缓存将会清除已下载视频", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is closed first, so it is gone before the deletion
                                // runs.
                                dialog.cancel();
                                try {
                                    FilesDirectoryUtil.deletePath(FileLocations.tutorialDir, true);
                                    AppUtil.showToastSafe("清理完成");
                                } catch (Exception e) {
                                    Logger.logException(e);
                                    AppUtil.showToastSafe("清理失败，请重试");
                                }
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                break;
            case R.id.rl_evaluation_app:
                try {
                    // The market URI carries this app's package name, so a store app opens on this
                    // app's page.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                    try {
                        Uri uri = Uri.parse("http://t.cn/RGt4yBk");
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goMarket);
                    } catch (Exception e2) {
                        AppUtil.showToastSafe("您的手机似乎无法参与评论");
                    }
                }
                break;
            case R.id.rl_feedback:
                break;
            case R.id.rl_update:
                checkUpdate();
                break;
            case R.id.rl_quit_yoyo:
                // Builds the logout confirmation; only the positive button starts logout, and the
                // neutral button just cancels.
                CustomDialog.CustomDialogBuilder customBuilder1 = new CustomDialog.CustomDialogBuilder(this);
                customBuilder1.
                        setDividerVisible(true).
                        setTitleHidden(false).
                setMessage("您确定退出此账号吗?").
                setPositiveButton("退出",
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
                customBuilder1.setNeutralButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        });
                // Any dialog already held is dismissed before the field is reused, so an earlier
                // dialog is not left showing and lost.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = customBuilder1.createWhite();
                // Tapping outside does not close the dialog, but the back key still cancels it
                // because it is cancelable.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.rl_about_yoyo:
                // The About fragment is placed in rl_setting_container; onBackPressed and FRAbout
                // hide that container again when the fragment is popped.
                FragmentUtil.addFragment(this, R.id.rl_setting_container, new FRAbout(), true);
                break;
        }
    }


    /**
     * when destroy dialog show must be dismiss
     */
    @Override
    public void onDestroy() {
        // Dismisses both the DialogUtils dialog and the held CustomDialog, so neither outlives the
        // activity.
        super.onDestroy();
        DialogUtils.dismissDialog();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // While the About fragment is on the back stack, back removes it instead of closing the
        // activity. The pop runs immediately, so the count checked next is already updated, and
        // the container is hidden once the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                findViewById(R.id.rl_setting_container).setVisibility(View.INVISIBLE);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shared by the logout and update dialogs; it holds at most one dialog and is cleared in
     * onDestroy.
     */
    CustomDialog dialog;
    public void logout() {
        // When the chat client is connected it is logged out first, and the app logout runs only
        // if that succeeds. When it is not connected, the app logout runs at once.
        if (EMClient.getInstance().isConnected()) {
            EMClient.getInstance().logout(true, new EMCallBack() {
                @Override
                public void onSuccess() {
                    CommonUtils.logout(new ResultCallback() {
                        @Override
                        public void onResult(Object... args) {
                            // The logout action is sent both through LocalBroadcastManager and as
                            // a system broadcast, so receivers registered either way hear it
                            // before this screen closes.
                            LocalBroadcastManager.getInstance(ACSetting.this).sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
                            sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
                            finish();
                        }
                    });
                }

                @Override
                public void onError(int i, String s) {
                    // The error callback is moved onto the UI thread before the toast. On failure
                    // the activity stays open and the app logout is not run.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToastMessage("退出失败");
                        }
                    });
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        } else {
            CommonUtils.logout(new ResultCallback() {
                @Override
                public void onResult(Object... args) {
                    LocalBroadcastManager.getInstance(ACSetting.this).sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
                    sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
                    finish();
                }
            });
        }
    }

    private void checkUpdate() {
        // The listener casts each response to JSONObject and ignores any reply that JsonHelper
        // does not count as a success.
        ApiClient ma = new ApiClient(this, new Response.Listener() {
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                if (!JsonHelper.isSuccess(response)) {
                    return;
                }
                String apkUrl = response.optString("data");
                // An empty "data" value means there is no newer version. Any other value is taken
                // as the APK address and offered in the update dialog.
                if (TextUtils.isEmpty(apkUrl)) {
                    MessageToast.show(ACSetting.this, "当前已经是最新版本");
                } else {
                    showUpdateDialog(apkUrl);
                }
            }
        });
        // Sends the current version name so the server can decide whether a newer APK exists.
        ma.checkApkVersion(AppConfig2.getVersionName());
    }

    private void showUpdateDialog(final String apkUrl) {
        CustomDialog.CustomDialogBuilder customBuilder = new CustomDialog.CustomDialogBuilder(this);
        customBuilder.
                setDividerVisible(true).
                setTitleHidden(false).
                setMessage("发现新版本,是否更新?").
                setPositiveButton("立即更新",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The download starts only after the user chooses update now; the
                                // neutral button just closes the dialog.
                                downloadApk(ACSetting.this,apkUrl);
                            }
                        });
        customBuilder.setNeutralButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        // Same replace-then-show rule as the logout dialog: the previous dialog is dismissed
        // before the field points to the new one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = customBuilder.createWhite();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * 下载
     */
    public void downloadApk(Context context, String url) {
        url = url.trim();
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        final DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file is saved as update.apk in the public Downloads folder. The download uses Wi-Fi
        // only, never runs while roaming, and shows a notification while it runs and after it
        // completes.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "update.apk");
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("下载");
        request.setDescription("应用正在下载");
        request.setAllowedOverRoaming(false);
        // The id returned by enqueue is used both to filter the status query and later to find the
        // downloaded file for install.
        final long refernece = dm.enqueue(request);

        final DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
        myDownloadQuery.setFilterById(refernece);
        // The polling runs on its own thread, so the once-per-second sleep does not block the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
        boolean isDownloading = true;
        // poll in the background until the download has finished or failed, then start the installer on success
        while (isDownloading) {
            try {
                Cursor myDownload = dm.query(myDownloadQuery);
                if (myDownload != null && myDownload.moveToFirst()) {
                    int status = myDownload.getInt(myDownload
                            .getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Only success and failure end the loop; other statuses, such as pending,
                    // running or paused, keep it polling.
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            isDownloading = false;
                            install(ACSetting.this, refernece);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            isDownloading = false;
                            break;
                    }
                }

                // The cursor is closed on every pass, whether or not a row was found.
                if (myDownload != null) {
                    myDownload.close();
                }
                if (isDownloading) {
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
            }
        }).start();
    }

    private void install(Context context, long id) {
        // Asks DownloadManager for the content URI of the finished download and opens it with the
        // package-archive MIME type, which starts the system installer.
        DownloadManager dm = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        Intent in = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = dm.getUriForDownloadedFile(id);
        in.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when the given context is not an activity.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }
}
