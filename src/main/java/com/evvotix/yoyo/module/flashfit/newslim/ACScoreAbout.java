/*
 * Shows a web page in a bridge web view, in one of two modes chosen from the launching intent. If
 * the intent has a "web_url" extra, that URL is shown as a description page. Otherwise a bundled
 * score page is shown and a toolbar item is offered. The toolbar item starts this same activity
 * with the description asset as "web_url", so the new instance takes the description branch. The
 * intent must be parsed before the bridge is built, because the bridge is constructed with the
 * chosen URL.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;

public class ACScoreAbout extends BaseACCompat {

    @Bind(R.id.webView)
    BridgeWebView webView;
    HybridWebView webBridge;

    /**
     * True only in the bundled-score mode; it decides whether onCreateOptionsMenu adds the info
     * item.
     */
    private boolean isMyScore = false;


    // 跳转url;
    private String url = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_acflash_fit_top_list);
        ButterKnife.bind(this);
        onTitleBarReady();

        // This runs before the HybridWebView is constructed, so that url already holds the chosen
        // page rather than the empty default.
        parseIntent(getIntent());


        webBridge = new HybridWebView(webView, url, true);
        setTitle(title);
        loadPage();
    }

    public void parseIntent(Intent intent) {
        if (intent != null && intent.hasExtra("web_url")) {
            url = intent.getStringExtra("web_url");

            title = "钻石说明";
            isMyScore = false;
        } else {
            url = "file:///android_asset/my_score.html";
            title = "我的钻石";
            isMyScore = true;

            // Re-running onCreateOptionsMenu makes the menu pick up isMyScore, which is now true.
            invalidateOptionsMenu();
        }
    }

    @Override
    public void setActionBarElevation(int elevation) {
        // The argument is ignored, so the action bar elevation stays 0 whatever a caller asks for.
        super.setActionBarElevation(0);
    }

    private void loadPage() {
        webBridge.sendNativeReadyDefault();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isMyScore) { 
            getMenuInflater().inflate(R.menu.menu_share, menu);
            // The share menu resource is reused here with an info icon and title, so it acts as a
            // link to the description page.
            menu.findItem(R.id.action_share).setIcon(R.drawable.ic_info_outline_white_24dp);
            menu.findItem(R.id.action_share).setTitle("钻石说明");
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item only exists in score mode, and it opens a second instance with "web_url" set,
        // so that instance shows the description.
        if (item.getItemId() == R.id.action_share) {
            Intent intent = new Intent(getActivityContext(), ACScoreAbout.class);
            intent.putExtra("web_url", "file:///android_asset/score_desc.html");
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bridge is released here and the field cleared, so the web view does not outlive the
        // activity.
        webBridge.destroy();
        webBridge = null;
    }
}
