/*
 * Hosts a bundled local page that edits one plan day's sports in a bridged web view. The series id
 * and index arrive as string extras and are sent to the page as JSON before the bridge is
 * attached. The OK menu item calls the page's saveSlimSports handler, and the page answers through
 * saveFinish, which posts a PlanEvent for that day and closes the screen. onDestroy releases the
 * bridge.
 */
package com.evvotix.yoyo.module.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.plan.event.PlanEvent;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.JsBridgeHelper;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程计划
 */
public class ACSeriesCourseList extends BaseACCompat {

    BridgeWebView webView;

    /**
     * Kept as the string from the intent and parsed to an int only when the PlanEvent is posted;
     * Integer.parseInt throws on a value that is not a number.
     */
    String seriesIndex = "";

    String seriesId = "";

    JsBridgeHelper bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dietplan_courselist);

        initTitleBar();

        initWebView();
    }

    protected void initWebView() {
        webView = (BridgeWebView) findViewById(R.id.webView);

        bridge = new JsBridgeHelper(webView, "file:///android_asset/series_sports.html");

        Intent intent = getIntent();
        seriesId = intent.getStringExtra("series_id");
        seriesIndex = intent.getStringExtra("series_index");

        JSONObject jo = new JSONObject();
        try {
            jo.put("series_id", seriesId);
            jo.put("series_index", seriesIndex);

            bridge.sendData(jo);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        bridge.registerHandler("saveFinish", new SaveFinishHandler(this));
        // Attached last, after the start data and the saveFinish handler have been set on the
        // bridge.
        bridge.attach(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_ok, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_ok) {
            // Only asks the page to save, with an empty payload and no callback; the screen closes
            // later, when the page calls saveFinish.
            bridge.callHandler("saveSlimSports", "", null);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bridge.destroy();
        bridge = null;
    }

    /** The page saved the day's sports: the plan reloads that day and this screen closes. */
    static class SaveFinishHandler implements BridgeHandler {
        private final ACSeriesCourseList activity;

        SaveFinishHandler(ACSeriesCourseList activity) {
            this.activity = activity;
        }

        @Override
        public void handler(String data, CallBackFunction function) {
            // Example: a series_index extra of "2" posts PlanEvent(seriesId, 2), and registered
            // listeners such as ACFoodAddAndEdite then reload.
            EventBus.getDefault().post(new PlanEvent(activity.seriesId, Integer.parseInt(activity.seriesIndex)));
            activity.finish();
        }
    }
}
