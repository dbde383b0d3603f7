package com.evvotix.yoyo.common.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.error.VolleyErrors;
import com.evvotix.yoyo.module.account.ACLogin;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Base of the AppCompat screens: title bar, loading dialog, toasts and the re-login dialog.
 */
public class BaseACCompat extends AppCompatActivity {

    public Activity getActivityContext() {
        return this;
    }

    /** Colours the status bar; a screen overrides it, the base runs it once the screen is created. */
    public void applyStatusBarStyle() {
    }

    /** Whether the window draws under a translucent status bar. */
    public boolean isTranslucentStatus() {
        return (getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyStatusBarStyle();
    }

    /** Makes the layout's toolbar (R.id.toolbar) the action bar. */
    public void initTitleBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /** Shows a centred title in the toolbar. */
    public void addTitleText(Toolbar toolbar, String title) {
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(getResources().getColor(R.color.white));
        toolbar.addView(titleView, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Adds an icon button at the end of the toolbar. */
    public void addIconButton(Toolbar toolbar, int iconRes, View.OnClickListener listener) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(iconRes);
        button.setBackgroundColor(0);
        button.setOnClickListener(listener);
        toolbar.addView(button, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    private TextView rightTextMenu;

    public void initToolbar() {
        initTitleBar();
    }

    /** 0 lets the screen's header show through the title bar; another value is the bar's colour. */
    public void setToolbarStyle(int color) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    /** Shows a text at the end of the title bar that calls onRightTextMneuClick. */
    public void showRightTextMenu(String text) {
        if (rightTextMenu == null) {
            addTitleTextButton((Toolbar) findViewById(R.id.toolbar), text, this::onRightTextMneuClick);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            rightTextMenu = (TextView) toolbar.getChildAt(toolbar.getChildCount() - 1);
        }
        rightTextMenu.setText(text);
        rightTextMenu.setVisibility(View.VISIBLE);
    }

    public void hideRightTextMenu() {
        if (rightTextMenu != null) {
            rightTextMenu.setVisibility(View.GONE);
        }
    }

    /** Hook: the title bar's custom views are in place. */
    public void onTitleBarReady() {
    }

    /** Hook: the title bar's right text was clicked. */
    public void onRightTextMneuClick(View v) {
    }

    /** Shows a text at the end of the toolbar (R.id.toolbar); a click calls onRightTextMneuClick. */
    public void setRightText(String text) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            addTitleTextButton(toolbar, text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightTextMneuClick(v);
                }
            });
        }
    }

    /** Shows an icon at the end of the toolbar (R.id.toolbar), once; a click calls onRightImageMneuClick. */
    public void setRightImageResource(int iconRes) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null || toolbar.findViewWithTag("rightImage") != null) {
            return;
        }
        addIconButton(toolbar, iconRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightImageMneuClick(v);
            }
        });
        toolbar.getChildAt(toolbar.getChildCount() - 1).setTag("rightImage");
    }

    /** Hook: the title bar's right icon was clicked. */
    public void onRightImageMneuClick(View v) {
    }

    public void setActionBarElevation(int elevation) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(elevation);
        }
    }

    public int dipToPx(int dp) {
        return CommonUtils.dpToPx(dp);
    }

    public int dipToPx(float dp) {
        return CommonUtils.dpToPx(dp);
    }

    public void hideViews(View[] views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public void showView(TextView view) {
        view.setVisibility(View.VISIBLE);
    }

    public boolean isLoggedIn() {
        return CommonUtils.isSessionActive();
    }

    public void showToastMessage(String message) {
        AppUtil.showToastSafe(this, message);
    }

    /** Reports a user action to the analytics service. */
    public void trackEvent(String eventId) {
        MobclickAgent.onEvent(this, eventId);
    }

    /** Adds a text button at the end of the toolbar. */
    public void addTitleTextButton(Toolbar toolbar, String text, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setPadding(24, 0, 24, 0);
        button.setOnClickListener(listener);
        toolbar.addView(button, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    /** The loading dialog with a message ("" shows the default text). */
    public void showTip(String message) {
        DialogUtils.showLoadingMessage(this, message);
    }

    public void showLoading() {
        DialogUtils.showLoading(this);
    }

    public void dismissAllLoading() {
        DialogUtils.dismissDialog();
    }

    /** Shows the server's errmsg. */
    public void showJsonToast(JSONObject json) {
        AppUtil.showToast(this, JsonHelper.getErrmsg(json));
    }

    public void showVolleyError(VolleyError error) {
        dismissAllLoading();
        AppUtil.showToast(this, VolleyErrors.getErrorMessage(error));
    }

    /** The session is gone: confirming signs the user out and opens the login screen. */
    public void showLogoutDialog() {
        DialogUtils.showConfirm(this, getString(R.string.relogin_message), getString(R.string.relogin_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.logout();
                        startActivity(new Intent(BaseACCompat.this, ACLogin.class));
                    }
                });
    }
}
