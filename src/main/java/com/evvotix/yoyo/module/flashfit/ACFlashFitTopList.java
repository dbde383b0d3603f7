/*
 * Activity that shows a ranking list from a bundled HTML page in a bridge web view. onCreate binds
 * the views, wraps the web view, reads hero_id and route from the intent and picks the title from
 * route. loadRankingData then passes both values to the page as its ready payload and registers a
 * handler that opens a user's moments list. The options menu turns the share item into an info
 * button that leads to the score description page, and onDestroy releases the web page wrapper.
 */
package com.evvotix.yoyo.module.flashfit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.flashfit.newslim.ACScoreAbout;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;

import org.json.JSONException;
import org.json.JSONObject;

public class ACFlashFitTopList extends BaseACCompat {

    /**
     * Read from the hero_id extra and forwarded to the page unchanged.
     */
    String heroId;
    String route;//"TodayRank" 为今日钻石排行榜，其它为总排行榜

    @Bind(R.id.webView)
    BridgeWebView webView;

    HybridWebView webPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_acflash_fit_top_list);
        ButterKnife.bind(this);
        onTitleBarReady();

        // Created before the extras are read; the page only receives them later through
        // sendNativeReady.
        webPage = new HybridWebView(webView, "file:///android_asset/ranking_list.html");

        Intent intent = getIntent();
        heroId = intent.getStringExtra("hero_id");
        route = intent.getStringExtra("route");
        // Calling equals on the literal means a missing route extra (null) does not throw and
        // falls to the overall-ranking title.
        if ("TodayRank".equals(route)) {
            setTitle("今日钻石排行榜");
        } else {
            setTitle("总排行榜");
        }

        loadRankingData();
    }

    @Override
    public void applyStatusBarStyle() {
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.bg_statusbar_Color));
    }

    private void loadRankingData() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only logged, and the partly filled object is still sent. Putting a
        // null value removes the key, so a missing extra is simply absent from the payload.
        try {
            jsonObject.put("hero_id", heroId);
            jsonObject.put("route", route);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        webPage.sendNativeReady(jsonObject);

        webPage.registerHandler("goUserProfilePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The payload is used directly as the uid. Null or empty gets a flag -1 reply
                // instead of navigation.
                if (!TextUtils.isEmpty(data)) {
                    Intent intent = new Intent(getActivityContext(), ACMomentsList.class);
                    intent.putExtra(IntentKeys.UID, data);
                    startActivity(intent);
                } else {
                    function.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // The share item from menu_share is reused here: its icon and title are swapped for an
        // info icon and the score tip string.
        menu.findItem(R.id.action_share).setIcon(R.drawable.ic_info_outline_white_24dp)
                .setTitle(R.string.score_tip);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // Opens the score description page, and the event still goes on to the superclass.
            Intent intent = new Intent(getActivityContext(), ACScoreAbout.class);
            intent.putExtra("web_url", "file:///android_asset/score_desc.html");
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webPage.destroy();
        webPage = null;
    }
}
