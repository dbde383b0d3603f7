/*
 * Exercises the circuit map screen, its per-city ranking dialog, the world-run detail screen and
 * an indoor world run started from the map. uploadRun puts runs on the backend directly as an HTTP
 * post, so the map opens on known distances. Each test then waits for the five city avatars to be
 * placed and reads their views, the labels on the map and the dialogs Robolectric records. The
 * last test feeds accelerometer events to a bound RunService and lets the run screen store its run
 * locally. It then checks three things: going back to a course uploads the run, the run moves the
 * user on the map, and its record opens on its city's map.
 */
package com.evvotix.yoyo.module.circuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.ACBridge;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.control.CircuitAvatar;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.module.mine.ACMyRecord;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;
import com.evvotix.yoyo.module.circuit.run.RankingDialog;
import com.wq.runlibrary.model.RunDaoExcutor;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runin.view.RunInHouseMapView;
import com.wq.runlibrary.service.RunService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CircuitTest {

    /**
     * A new instance per test method, so each test gets its own backend, starting with no runs.
     */
    @Rule
    public final TestEnv env = new TestEnv();

    /** Uploads a run of the given metres for a city of the circuit, as the run screens do. */
    private void uploadRun(String token, int metre, int cityId) throws Exception {
        // Every upload lasts 1800 seconds (30 minutes) and uses mapType 1; the token picks the
        // user, and a non-zero errno in the reply fails the test at once.
        JSONObject body = new JSONObject().put("token", token).put("metre", metre).put("second", 1800)
                .put("cityid", cityId).put("mapType", 1);
        HttpURLConnection conn = (HttpURLConnection) new URL(env.backend.baseUrl() + "/runInfo/addRunInfo").openConnection();
        // Enabling output turns the request into a POST whose body is the JSON written below.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole reply one token, so next() returns the full JSON text.
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertEquals(0, new JSONObject(s.next()).getInt("errno"));
        }
    }

    /**
     * The child order of mapParent gives the city order the tests index into: 0 is Beijing and 1
     * Shanghai, as the assertions below rely on, with later entries further along the circuit.
     */
    private static List<CircuitAvatar> avatars(ACCircuit circuit) {
        RelativeLayout parent = circuit.findViewById(R.id.mapParent);
        List<CircuitAvatar> out = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof CircuitAvatar) out.add((CircuitAvatar) parent.getChildAt(i));
        }
        return out;
    }

    @Test
    public void theMapShowsTheCitiesReachedAndACityTapShowsTodaysRanking() throws Exception {
        // A second runner with 3 km gives Beijing's ranking a row below the signed-in user.
        String other = TestEnv.signIn(env.backend, "13800000002", "123456");
        uploadRun(other, 3000, 1);
        String token = TestEnv.signIn(env.backend, "13800000001", "123456");
        uploadRun(token, 7000, 1); // Beijing to Shanghai is 5 km: 2 km into the leg to Hong Kong

        ACCircuit circuit = Robolectric.buildActivity(ACCircuit.class).setup().get();
        // Five avatars with the last one visible is taken as the sign that the map has finished
        // placing every city.
        TestEnv.idleUntil(() -> avatars(circuit).size() == 5
                && avatars(circuit).get(4).getVisibility() == View.VISIBLE);

        assertEquals("第1天", ((TextView) circuit.findViewById(R.id.txt_title)).getText().toString());
        List<CircuitAvatar> cities = avatars(circuit);
        assertEquals("中国·上海", ((TextView) cities.get(1).findViewById(R.id.city_name)).getText().toString());
        // The user's avatar stands on Shanghai, the last city reached, while Beijing, already
        // passed, shows its city icon.
        assertEquals(View.VISIBLE, cities.get(1).findViewById(R.id.avatar).getVisibility());
        assertEquals(View.VISIBLE, cities.get(0).findViewById(R.id.city_icon).getVisibility());
        // The label is the rest of the current leg: Shanghai to Hong Kong is 15 km and 2 km of it
        // are run, so 15 − 2 = 13 km remain.
        assertTrue(hasText(circuit, "距离香港还有\n13公里"));

        TestEnv.click(cities.get(0)); // a passed city opens its ranking
        // The ranking request, the dialog and the list adapter arrive in separate steps, so all
        // three are waited for.
        TestEnv.idleUntil(() -> !env.backend.received("/WroldRunInfo/getTodayRanking").isEmpty()
                && ShadowDialog.getLatestDialog() instanceof RankingDialog
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_yoyoxm)).getAdapter() != null);

        RankingDialog ranking = (RankingDialog) ShadowDialog.getLatestDialog();
        // The request names the tapped city, Beijing, as cityid 1.
        assertEquals("1", String.valueOf(env.backend.received("/WroldRunInfo/getTodayRanking").get(0).body.get("cityid")));
        assertEquals("北京", ((TextView) ranking.findViewById(R.id.rank_header_station)).getText().toString());
        ListView list = ranking.findViewById(R.id.list_yoyoxm);
        // Both of the day's runners appear, the signed-in user first with 7000 m; findViewById on
        // the dialog finds the first row, whose place reads "1" and whose 7000 m read as "7.00"
        // km.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(7000.0, ((JSONObject) list.getAdapter().getItem(0)).getDouble("metre"), 0.01);
        assertEquals("1", ((TextView) ranking.findViewById(R.id.item_msg_content)).getText().toString());
        assertEquals("7.00", ((TextView) ranking.findViewById(R.id.item_msg_milgge)).getText().toString());
    }

    @Test
    public void theCurrentCitysRankingOffersTheRunsForThatCity() throws Exception {
        String token = TestEnv.signIn(env.backend, "13800000001", "123456");
        // 5500 m passes the 5000 m to Shanghai, so Shanghai is the user's current city.
        uploadRun(token, 5500, 1); // in Shanghai, the second city

        ACCircuit circuit = Robolectric.buildActivity(ACCircuit.class).setup().get();
        TestEnv.idleUntil(() -> avatars(circuit).size() == 5
                && avatars(circuit).get(4).getVisibility() == View.VISIBLE);
        // Tapping a city not yet reached only shows a tip text on the map and sends no ranking
        // request.
        TestEnv.click(avatars(circuit).get(2)); // a city ahead only opens its tip
        assertTrue(hasText(circuit, "无人抵达"));
        assertTrue(env.backend.received("/WroldRunInfo/getTodayRanking").isEmpty());

        TestEnv.click(avatars(circuit).get(1));
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RankingDialog
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_yoyoxm)).getAdapter() != null);
        RankingDialog ranking = (RankingDialog) ShadowDialog.getLatestDialog();
        assertEquals("上海", ((TextView) ranking.findViewById(R.id.rank_header_station)).getText().toString());
        // For the user's current city the dialog also shows the buttons that start a world run.
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.world_buttons).getVisibility());

        TestEnv.click(ranking.findViewById(R.id.world_buttons_runIn));
        android.content.Intent run = org.robolectric.Shadows.shadowOf(circuit).getNextStartedActivity();
        assertEquals(com.evvotix.yoyo.ACBridge.class.getName(), run.getComponent().getClassName());
        // The run goes through ACBridge, which gets the target screen in "to", tag 4 and the
        // tapped city's id; Shanghai at index 1 has id 2, as Beijing at index 0 has id 1. The map
        // screen finishes itself after the start.
        assertEquals(com.wq.runlibrary.run.runin.RunInActivity.class.getName(), run.getStringExtra("to"));
        assertEquals(4, run.getIntExtra("tag", 0));
        assertEquals(2, run.getIntExtra("cityId", 0));
        assertTrue(circuit.isFinishing());
    }

    @Test
    public void aWorldRunsDetailShowsTheStationAndTheWayToTheNextCity() throws Exception {
        String token = TestEnv.signIn(env.backend, "13800000001", "123456");
        uploadRun(token, 7000, 1);
        ACCircuit circuit = Robolectric.buildActivity(ACCircuit.class).setup().get();
        TestEnv.idleUntil(() -> avatars(circuit).size() == 5
                && avatars(circuit).get(4).getVisibility() == View.VISIBLE);
        TestEnv.click(avatars(circuit).get(1)); // the user's city, Shanghai, 15 km before Hong Kong

        // The world run just ended: 7 km in 30 minutes, 2 km of them into the leg to Hong Kong.
        RunRecord record = new RunRecord();
        // A finished world run as the run screen leaves it: 7000 m in 1800 s, tag 4 as in the
        // world-run start, and 2000 m into the current leg in city_metre; metre and city_metre are
        // strings.
        record.metre = "7000";
        record.second = 1800;
        record.tag = 4;
        record.step = "0";
        record.city_metre = "2000";
        // The record is set on the CircuitManager singleton and also passed to the screen as the
        // "record" extra.
        CircuitManager.getInstance().runRecord = record;
        ACWorldRunDetail detail = Robolectric.buildActivity(ACWorldRunDetail.class,
                new Intent(circuit, ACWorldRunDetail.class).putExtra("record", record)).setup().get();

        // 7000 m shows as 7.00 km.
        assertEquals("7.00", text(detail, R.id.world_user_head_mileage));
        assertEquals("上海", text(detail, R.id.wrold_station_prev));
        assertEquals("香港", text(detail, R.id.wrold_station_next));
        // city_metre 2000 shows as 2.00 of the leg's 15 km.
        assertEquals("2.00/15公里", text(detail, R.id.worild_progress_text));
        // The bar shows 2/15 = 13.3 %, kept as the whole number 13.
        assertEquals(13, ((ProgressBar) detail.findViewById(R.id.wrold_run_progress)).getProgress());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_warn).getVisibility());

        TestEnv.click(detail.findViewById(R.id.world_run_detail));
        Intent records = shadowOf(detail).getNextStartedActivity();
        assertEquals(ACRecordTab.class.getName(), records.getComponent().getClassName());
        // The record list opens with flag 2.
        assertEquals(2, records.getIntExtra("flag", 0));
    }

    @Test
    public void aCitysRankingShowsEachRunnersPlaceAndTheFirstTwoMedals() throws Exception {
        // 3 km and 4 km both stop short of Shanghai at 5 km, so both runners appear in Beijing's
        // ranking.
        uploadRun(TestEnv.signIn(env.backend, "13800000002", "123456"), 3000, 1);
        uploadRun(TestEnv.signIn(env.backend, "13800000001", "123456"), 4000, 1);
        ACCircuit circuit = Robolectric.buildActivity(ACCircuit.class).setup().get();
        TestEnv.idleUntil(() -> avatars(circuit).size() == 5
                && avatars(circuit).get(4).getVisibility() == View.VISIBLE);
        TestEnv.click(avatars(circuit).get(0));
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RankingDialog
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_yoyoxm)).getChildCount() == 2);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_yoyoxm);
        int[] medals = {R.mipmap.ranking_first, R.mipmap.ranking_second};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.item_msg_content)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.rank_logo).getVisibility());
            // getCreatedFromResId gives the resource each medal was made from: ranking_first on
            // the first row and ranking_second on the second.
            assertEquals(medals[i], shadowOf(row.findViewById(R.id.rank_logo).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void anIndoorWorldRunFromTheMapCountsForItsCityAndItsRecordOpensOnTheCitysMap() throws Exception {
        // The returned token is not needed here; the uid is set in AppConfig2 by hand after the
        // backend sign-in.
        TestEnv.signIn(env.backend, "13800000001", "123456");
        AppConfig2.setUid(String.valueOf(env.backend.user("13800000001").get("uid"))); // as the login keeps it
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's SensorManager has no sensors until one is added, so an accelerometer is
        // registered for the run to listen to.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Binding to RunService returns the binder of a service Robolectric has created, so the
        // run screen talks to a real RunService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RunService.class),
                Robolectric.buildService(RunService.class).create().get().onBind(null));
        // Course 31's screen is what starts the circuit; its start button gets its label only once
        // the course has loaded, so the test waits for that.
        ActivityController<ACTutorialInfo> course = Robolectric.buildActivity(ACTutorialInfo.class,
                new Intent(app, ACTutorialInfo.class).putExtra("courseId", 31)).setup();
        TestEnv.idleUntil(() -> ((TextView) course.get().findViewById(R.id.btn_start)).getText().length() > 0);
        TestEnv.click(course.get().findViewById(R.id.btn_start));
        // The circuit opens from the intent the start button produced, then the course is paused
        // and stopped, as happens when another screen covers it.
        ACCircuit circuit = Robolectric.buildActivity(ACCircuit.class, shadowOf(course.get()).getNextStartedActivity()).setup().get();
        course.pause().stop();
        // A user with no runs stands in Beijing, 5 km from Shanghai.
        TestEnv.idleUntil(() -> hasText(circuit, "距离上海还有\n5公里"));

        TestEnv.click(avatars(circuit).get(0)); // Beijing, where the user stands
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RankingDialog);
        TestEnv.click(ShadowDialog.getLatestDialog().findViewById(R.id.world_buttons_runIn));
        Intent bridge = shadowOf(circuit).getNextStartedActivity();
        // The bridge screen is built so that it starts RunInActivity, and that start is then
        // opened as the run screen.
        RunInActivity run = Robolectric.buildActivity(RunInActivity.class,
                shadowOf(Robolectric.buildActivity(ACBridge.class, bridge).setup().get()).getNextStartedActivity()).setup().get();
        TestEnv.idleUntil(() -> !shadowOf(sensors).getListeners().isEmpty()); // the run has started counting steps
        // From 1 s to just under 46 s in 0.3 s steps gives (46 − 1) / 0.3 = 150 rounds; each sends
        // a high z reading of 13 and, 150 ms later, a low one of 7.
        for (long t = 1_000_000_000L; t < 46_000_000_000L; t += 300_000_000L) { // 150 steps
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {0, 0, 13}).setTimestamp(t).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {0, 0, 7}).setTimestamp(t + 150_000_000L).build());
        }
        TestEnv.idleUntil(() -> "150".equals(text(run, R.id.tv_step)));
        // Back on the run screen asks for confirmation, and the positive button ends the run.
        run.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idleUntil(run::isFinishing);
        // The run counts as ended only once it has been written to the local database for upload.
        TestEnv.idleUntil(() -> RunDaoExcutor.newInstance().readCommitRuninfofromDB() != null);

        // Restarting the course screen brings it back to the foreground, where it uploads the
        // stored run.
        course.restart().start().resume(); // back on the course, the stored run is uploaded
        TestEnv.idleUntil(() -> !env.backend.received("/runInfo/addRunInfo").isEmpty());
        Map<String, Object> upload = env.backend.received("/runInfo/addRunInfo").get(0).body;
        // The indoor world run goes up with mapType 4 and Beijing's city id 1, unlike uploadRun's
        // mapType 1.
        assertEquals("4", String.valueOf(upload.get("mapType")));
        assertEquals("1", String.valueOf(upload.get("cityid")));
        ACCircuit again = Robolectric.buildActivity(ACCircuit.class).setup().get();
        // 150 × 0.525 m = 78.75 m, and 5000 − 78.75 = 4921.25 m shows as 4.92 km.
        TestEnv.idleUntil(() -> hasText(again, "距离上海还有\n4.92公里")); // 150 steps of 0.525 m
        TestEnv.click(avatars(again).get(0));
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RankingDialog
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_yoyoxm)).getAdapter() != null);
        ListView ranking = ShadowDialog.getLatestDialog().findViewById(R.id.list_yoyoxm);
        assertEquals(1, ranking.getAdapter().getCount());
        // The only ranking row holds the uploaded 78.75 m.
        assertEquals(78.75, ((JSONObject) ranking.getAdapter().getItem(0)).getDouble("metre"), 0.01);

        ACMyRecord history = Robolectric.buildActivity(ACMyRecord.class).setup().get();
        ListView rows = history.findViewById(android.R.id.list);
        TestEnv.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        // The list's second row is clicked through its rl_section view, which starts the record
        // screen.
        TestEnv.click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.rl_section));
        ACRecordTab record = Robolectric.buildActivity(ACRecordTab.class, shadowOf(history).getNextStartedActivity()).setup().get();
        // The record's first fragment and its view are created asynchronously, so both are waited
        // for.
        TestEnv.idleUntil(() -> !record.getSupportFragmentManager().getFragments().isEmpty()
                && record.getSupportFragmentManager().getFragments().get(0).getView() != null);
        assertEquals("1", record.runRecord.cityId);
        assertEquals(1, ((RunInHouseMapView) record.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.map)).getMapId()); // city 1's world map
    }

    /**
     * Reads a TextView's text on any screen; an id that is absent or not a TextView throws.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Looks only at direct children of mapParent that are visible TextViews, and needs the exact
     * text, including the newline the distance labels use.
     */
    private static boolean hasText(ACCircuit circuit, String text) {
        RelativeLayout parent = circuit.findViewById(R.id.mapParent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) return true;
        }
        return false;
    }
}
