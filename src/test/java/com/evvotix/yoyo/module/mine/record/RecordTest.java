/*
 * Seeds runs and profile values into the fake backend over real HTTP, then drives the run history,
 * single-run record, chart tabs and weight and body-fat screens under Robolectric. post adds the
 * signed-in token to every body, so seeded data belongs to the same account the screens load.
 * Tests check that history rows are grouped under month headers and that outdoor and indoor runs
 * open the right map. They also check that corrections and wheel-set values reach both the backend
 * and the chart page the record screens feed through the web bridge.
 */
package com.evvotix.yoyo.module.mine.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.control.WebChartLoader;
import com.evvotix.yoyo.common.control.WheelViewWeight;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishShareFeed;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.mine.ACMyRecord;
import com.evvotix.yoyo.module.mine.ACRecordFat;
import com.wq.runlibrary.run.runin.view.RunInHouseMapView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private static final String MOBILE = "13900000015";
    /** 2026-03-10 08:00 and 2026-04-12 08:00 UTC, in seconds. */
    private static final long MARCH = 1773129600L, APRIL = 1775980800L;

    @Rule
    public final TestEnv env = new TestEnv();
    /**
     * Set by signIn and added to each post body, so direct requests act as the signed-in user.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        token = TestEnv.signIn(env.backend, MOBILE, "secret1");
        AppConfig2.setUid(String.valueOf(env.backend.user(MOBILE).get("uid")));
    }

    /**
     * The "\\A" delimiter makes Scanner return the whole response as one token, which is parsed as
     * a JSON object; an empty response makes next() throw.
     */
    private JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(env.backend.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.put("token", token).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** Uploads a run as the run screens do: outdoor (map type 1) with a track, or indoor (2) on map 1. */
    private String upload(int mapType, long end, int metre, int second) throws Exception {
        // Three track points 0.002 degrees of longitude apart, at 0, 170 and 340 metres and 0, 60
        // and 120 seconds.
        JSONArray points = new JSONArray();
        for (int i = 0; i < 3; i++) {
            points.put(new JSONObject().put("x", 116.40 + i * 0.002).put("y", 39.90).put("metre", i * 170)
                    .put("second", i * 60).put("state", "1").put("step", i * 200));
        }
        // startTime is end minus the duration. Steps are metre * 4 / 3 in integer maths, so 2000 m
        // gives 2666. Only indoor runs get mapid "1", and only outdoor runs get the track.
        JSONObject run = new JSONObject().put("mapType", mapType).put("startTime", end - second).put("endTime", end)
                .put("second", second).put("metre", metre).put("step", metre * 4 / 3).put("cal", 120)
                .put("averpace", 300).put("fastpace", 280).put("slowpace", 330).put("rule", "1")
                .put("mapid", mapType == 2 ? "1" : "").put("points", mapType == 1 ? points.toString() : "[]");
        return String.valueOf(post("/runInfo/addRunInfo", run).getJSONObject("data").get("id"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The history's rows as the list shows them. */
    private static List<View> rows(ACMyRecord history) {
        // Each row is built from the adapter with no convertView, so month headers and run rows
        // appear in adapter order.
        ListView list = (ListView) history.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list));
        return rows;
    }

    /** Opens a history row and the record screen it starts. */
    private static ACRecordTab openRow(ACMyRecord history, View row) {
        TestEnv.click(row.findViewById(R.id.rl_section));
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(ACRecordTab.class.getName(), intent.getComponent().getClassName());
        ACRecordTab tab = Robolectric.buildActivity(ACRecordTab.class, intent).setup().get();
        // The record screen adds its fragment asynchronously, so the wait ends once the first
        // fragment has a view.
        TestEnv.idleUntil(() -> tab.getSupportFragmentManager().getFragments().size() > 0
                && tab.getSupportFragmentManager().getFragments().get(0).getView() != null);
        return tab;
    }

    private static View shown(ACRecordTab tab) {
        return tab.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void theHistoryListsEachRunUnderItsMonthAndOpensItsRecord() throws Exception {
        upload(1, MARCH, 2000, 600);
        upload(2, APRIL, 1500, 540);

        ACMyRecord history = Robolectric.buildActivity(ACMyRecord.class).setup().get();
        // Two runs in two months give four rows: a header and a run for each month, newest month
        // first.
        TestEnv.idleUntil(() -> rows(history).size() == 4);
        List<View> rows = rows(history);
        assertEquals("2026年04月", text(rows.get(0), R.id.tv_section_myrecord));
        assertEquals("1.50公里", text(rows.get(1), R.id.tv_info));
        assertEquals("2026年03月", text(rows.get(2), R.id.tv_section_myrecord));
        // 2000 m shows as "2.00公里" and 600 s as "10:00". The indoor run's 1500 m and 540 s become
        // "1.50公里" and "09:00".
        assertEquals("2.00公里", text(rows.get(3), R.id.tv_info));
        assertEquals("10:00", text(rows.get(3), R.id.tv_second));

        ACRecordTab outdoor = openRow(history, rows.get(3));
        TestEnv.idleUntil(() -> !text(shown(outdoor), R.id.tv_averpace).isEmpty());
        assertEquals("2.00", text(shown(outdoor), R.id.tv_total_distance));
        assertEquals("10:00", text(shown(outdoor), R.id.tv_second));
        SupportMapFragment map = (SupportMapFragment) outdoor.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.map);
        // The outdoor record draws the uploaded track as a polyline and places two markers on the
        // map.
        assertFalse(map.getMap().getPolylines().isEmpty());
        assertEquals(2, map.getMap().getMapScreenMarkers().size());

        ACRecordTab indoor = openRow(history, rows.get(1));
        // The indoor distance is prefixed with ≈, and the indoor map view takes the uploaded map
        // id 1.
        assertEquals("≈1.50", text(shown(indoor), R.id.tv_total_distance));
        assertEquals("09:00", text(shown(indoor), R.id.tv_second));
        assertEquals(1, ((RunInHouseMapView) shown(indoor).findViewById(R.id.map)).getMapId());
    }

    /** Opens a run's record as the history does: with the run's map type, which the history also gives as its tag. */
    private static ACRecordTab openRecord(String id, String mapType, int flag) {
        RunRecord record = new RunRecord();
        record.id = id;
        record.maptype = mapType;
        // tag is the map type parsed as an int, so mapType must be a numeric string.
        record.tag = Integer.parseInt(mapType);
        ACRecordTab tab = Robolectric.buildActivity(ACRecordTab.class,
                new Intent().putExtra("record", record).putExtra("flag", flag)).setup().get();
        TestEnv.idleUntil(() -> tab.getSupportFragmentManager().getFragments().size() > 0
                && tab.getSupportFragmentManager().getFragments().get(0).getView() != null);
        return tab;
    }

    /** Clicks a chart tab and answers what the chart page is given once it has loaded. */
    private static String chart(ACRecordTab tab, int tabId) {
        TestEnv.click(tab.findViewById(tabId));
        // The chart fragment is found by its tag after the tab click.
        WebView web = (WebView) tab.getSupportFragmentManager().findFragmentByTag(FRRecordWebView.TAG)
                .getView().findViewById(R.id.webView);
        assertEquals(WebChartLoader.CHART_PAGE, shadowOf(web).getLastLoadedUrl());
        // Robolectric never finishes loading a page, so onPageFinished is called by hand; that is
        // what makes the loader evaluate the chart script.
        shadowOf(web).getWebViewClient().onPageFinished(web, WebChartLoader.CHART_PAGE);
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void theChartTabsHandTheRunToThePaceAndStepCharts() throws Exception {
        String id = upload(1, MARCH, 2000, 600);
        ACRecordTab tab = openRecord(id, "1", 3);

        String pace = chart(tab, R.id.tab_iv_1);
        assertTrue(pace.startsWith("showChart(\"pace\""));
        // The run id appears unquoted, as a number, inside the escaped JSON handed to showChart.
        assertTrue(pace.contains("\\\"id\\\":" + id));
        assertTrue(chart(tab, R.id.tab_iv_2).startsWith("showChart(\"step\""));
    }

    @Test
    public void aCorrectedIndoorDistanceIsKept() throws Exception {
        String id = upload(2, APRIL, 1500, 540);
        ACRecordTab tab = openRecord(id, "2", 4);
        View page = shown(tab);

        TestEnv.click(page.findViewById(R.id.tv_fix_distance));
        ((NumberPicker) page.findViewById(R.id.numberPicker1)).setValue(1); // "1"
        ((NumberPicker) page.findViewById(R.id.numberPicker2)).setValue(75); // ".75"
        TestEnv.click(page.findViewById(R.id.tv_ok_run_in));
        // The screen shows the corrected distance, and the server stores it in metres: 1.75 km
        // becomes 1750.
        TestEnv.idleUntil(() -> !env.backend.received("/runInfo/updateDsitanceById").isEmpty());

        assertEquals("1.75", text(page, R.id.tv_total_distance));
        JSONObject kept = post("/runInfo/getRunInfo", new JSONObject().put("id", id)).getJSONObject("data");
        assertEquals(1750, kept.getInt("metre"));
    }

    /** Drags the wheel by two items, as a finger would, and answers the value it now shows. */
    private static String drag(View page) {
        WheelViewWeight wheel = (WheelViewWeight) page.findViewById(R.id.wheelView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the wheel moves to its value 10 ms later
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        // The touch moves 64 pixels to the left within 16 ms, turning the wheel to a different
        // value.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 136, 10, 0));
        return text(page, R.id.txt_weight);
    }

    private static String page(View fragmentView) {
        return shadowOf((BridgeWebView) fragmentView.findViewById(R.id.webView)).getLastEvaluatedJavascript();
    }

    @Test
    public void weightAndBodyFatSetOnTheWheelAreKeptAndShownOnTheChart() throws Exception {
        // The starting weight of 65 is set on the server first, and the chart page receives it
        // once the page reports it is ready.
        post("/userInfo/updateUserInfoByUid", new JSONObject().put("weight", 65));
        ACRecordFat body = Robolectric.buildActivity(ACRecordFat.class).setup().get();
        List<Fragment> tabs = body.getSupportFragmentManager().getFragments();
        View weightPage = tabs.get(0).getView();
        TestEnv.idleUntil(() -> page(weightPage) != null && page(weightPage).contains("yoyoNativeReady"));
        assertTrue(page(weightPage).contains("\\\"weight\\\":65"));

        String weight = drag(weightPage);
        // The dragged value must differ from the starting 65.0, which proves the drag changed it.
        assertFalse("65.0".equals(weight));
        TestEnv.click(weightPage.findViewById(R.id.btn_ok));
        TestEnv.idleUntil(() -> page(weightPage).contains("addWeightData"));
        Map<String, Object> sent = env.backend.received("/UserInfo/setWeight").get(0).body;
        // The request sends the weight as a string that parses to the shown value. AppConfig2
        // keeps the exact text, and the server then returns the same number.
        assertEquals(Double.parseDouble(weight), Double.parseDouble((String) sent.get("weight")), 0.001);
        assertEquals(weight, AppConfig2.getWeight());
        assertEquals(Double.parseDouble(weight), post("/UserInfo/getWeightInfo", new JSONObject())
                .getJSONObject("data").getDouble("weight"), 0.001);

        ((android.support.v4.view.ViewPager) body.findViewById(R.id.viewPage)).setCurrentItem(1);
        // The body-fat fragment is the second page, selected through the pager before its view is
        // read.
        View fatPage = body.getSupportFragmentManager().getFragments().get(1).getView();
        TestEnv.idleUntil(() -> page(fatPage) != null && page(fatPage).contains("yoyoNativeReady"));
        String rate = drag(fatPage);
        TestEnv.click(fatPage.findViewById(R.id.btn_ok));
        TestEnv.idleUntil(() -> page(fatPage).contains("addBFRData"));
        assertEquals(Double.parseDouble(rate), post("/UserInfo/getBFRInfo", new JSONObject())
                .getJSONObject("data").getDouble("BFR"), 0.001);
    }

    @Test
    public void theHeaderTabsTurnThePagerToTheirPage() {
        ACRecordFat body = Robolectric.buildActivity(ACRecordFat.class).setup().get();
        android.support.v4.view.ViewPager pager = body.findViewById(R.id.viewPage);
        TestEnv.click(body.findViewById(R.id.title_bar_1));
        // Tapping each header sets the pager's current page, checked through the adapter's page
        // titles.
        assertEquals("体脂", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        TestEnv.click(body.findViewById(R.id.title_bar_0));
        assertEquals("体重", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void aRefusedWeightIsNeitherKeptNorAddedToTheChart() throws Exception {
        // setWeight is answered with an error code and message, which the screen shows as a toast.
        env.backend.refuse("/UserInfo/setWeight", 9, "数值不对");
        ACRecordFat body = Robolectric.buildActivity(ACRecordFat.class).setup().get();
        View weightPage = body.getSupportFragmentManager().getFragments().get(0).getView();
        TestEnv.idleUntil(() -> page(weightPage) != null && page(weightPage).contains("yoyoNativeReady"));

        drag(weightPage);
        TestEnv.click(weightPage.findViewById(R.id.btn_ok));
        TestEnv.idleUntil(() -> "数值不对".equals(ShadowToast.getTextOfLatestToast()));
        // The local weight stays "0" and the chart is not updated when the server refuses the
        // value.
        assertEquals("0", AppConfig2.getWeight());
        assertFalse(page(weightPage).contains("addWeightData"));
    }

    @Test
    public void aRecordsShareGoesToThePostWithTheRecord() throws Exception {
        String id = upload(1, MARCH, 2000, 600);
        ACRecordTab tab = openRecord(id, "1", 3);

        TestEnv.click(tab.findViewById(R.id.title_bar_right_tv));
        TestEnv.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Picking this share target starts ACPublishShareFeed with the record and a map screenshot
        // whose url ends with amap.png.
        TestEnv.click(popup.getContentView().findViewById(R.id.ll_share_shanshou));
        TestEnv.idleUntil(() -> shadowOf(tab).peekNextStartedActivity() != null);

        Intent post = shadowOf(tab).getNextStartedActivity();
        assertEquals(ACPublishShareFeed.class.getName(), post.getComponent().getClassName());
        assertEquals(id, ((RunRecord) post.getParcelableExtra("record")).id);
        assertTrue(post.getStringExtra("screenshot_url").endsWith("amap.png"));
    }

    @Test
    public void aUserWithNoRunsSeesTheEmptyState() {
        ACMyRecord history = Robolectric.buildActivity(ACMyRecord.class).setup().get();
        // The wait for the history request comes first, so the empty view is checked only after
        // the empty answer has arrived.
        TestEnv.idleUntil(() -> !env.backend.received("/runInfo/getRunInfoByUid").isEmpty());
        TestEnv.idleUntil(() -> history.findViewById(R.id.tv_empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_empty_view).getVisibility());
        assertEquals(0, rows(history).size());
    }
}
