package com.evvotix.yoyo.module.circuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.control.CircuitAvatar;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.circuit.run.RankingDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CircuitTest {

    @Rule
    public final TestEnv env = new TestEnv();

    /** Uploads a run of the given metres for a city of the circuit, as the run screens do. */
    private void uploadRun(String token, int metre, int cityId) throws Exception {
        JSONObject body = new JSONObject().put("token", token).put("metre", metre).put("second", 1800)
                .put("cityid", cityId).put("mapType", 1);
        HttpURLConnection conn = (HttpURLConnection) new URL(env.backend.baseUrl() + "/runInfo/addRunInfo").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertEquals(0, new JSONObject(s.next()).getInt("errno"));
        }
    }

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
        String other = TestEnv.signIn(env.backend, "13800000002", "123456");
        uploadRun(other, 3000, 1);
        String token = TestEnv.signIn(env.backend, "13800000001", "123456");
        uploadRun(token, 7000, 1); // Beijing to Shanghai is 5 km: 2 km into the leg to Hong Kong

        ACCircuit circuit = Robolectric.buildActivity(ACCircuit.class).setup().get();
        TestEnv.idleUntil(() -> avatars(circuit).size() == 5
                && avatars(circuit).get(4).getVisibility() == View.VISIBLE);

        assertEquals("第1天", ((TextView) circuit.findViewById(R.id.txt_title)).getText().toString());
        List<CircuitAvatar> cities = avatars(circuit);
        assertEquals("中国·上海", ((TextView) cities.get(1).findViewById(R.id.city_name)).getText().toString());
        assertEquals(View.VISIBLE, cities.get(1).findViewById(R.id.avatar).getVisibility());
        assertEquals(View.VISIBLE, cities.get(0).findViewById(R.id.city_icon).getVisibility());
        assertTrue(hasText(circuit, "距离香港还有\n13公里"));

        TestEnv.click(cities.get(0)); // a passed city opens its ranking
        TestEnv.idleUntil(() -> !env.backend.received("/WroldRunInfo/getTodayRanking").isEmpty()
                && ShadowDialog.getLatestDialog() instanceof RankingDialog
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_yoyoxm)).getAdapter() != null);

        RankingDialog ranking = (RankingDialog) ShadowDialog.getLatestDialog();
        assertEquals("1", String.valueOf(env.backend.received("/WroldRunInfo/getTodayRanking").get(0).body.get("cityid")));
        assertEquals("北京", ((TextView) ranking.findViewById(R.id.rank_header_station)).getText().toString());
        ListView list = ranking.findViewById(R.id.list_yoyoxm);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(7000.0, ((JSONObject) list.getAdapter().getItem(0)).getDouble("metre"), 0.01);
        assertEquals("1", ((TextView) ranking.findViewById(R.id.item_msg_content)).getText().toString());
        assertEquals("7.00", ((TextView) ranking.findViewById(R.id.item_msg_milgge)).getText().toString());
    }

    @Test
    public void theCurrentCitysRankingOffersTheRunsForThatCity() throws Exception {
        String token = TestEnv.signIn(env.backend, "13800000001", "123456");
        uploadRun(token, 5500, 1); // in Shanghai, the second city

        ACCircuit circuit = Robolectric.buildActivity(ACCircuit.class).setup().get();
        TestEnv.idleUntil(() -> avatars(circuit).size() == 5
                && avatars(circuit).get(4).getVisibility() == View.VISIBLE);
        TestEnv.click(avatars(circuit).get(2)); // a city ahead only opens its tip
        assertTrue(hasText(circuit, "无人抵达"));
        assertTrue(env.backend.received("/WroldRunInfo/getTodayRanking").isEmpty());

        TestEnv.click(avatars(circuit).get(1));
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RankingDialog
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_yoyoxm)).getAdapter() != null);
        RankingDialog ranking = (RankingDialog) ShadowDialog.getLatestDialog();
        assertEquals("上海", ((TextView) ranking.findViewById(R.id.rank_header_station)).getText().toString());
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.world_buttons).getVisibility());

        TestEnv.click(ranking.findViewById(R.id.world_buttons_runIn));
        android.content.Intent run = org.robolectric.Shadows.shadowOf(circuit).getNextStartedActivity();
        assertEquals(com.evvotix.yoyo.ACBridge.class.getName(), run.getComponent().getClassName());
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
        record.metre = "7000";
        record.second = 1800;
        record.tag = 4;
        record.step = "0";
        record.city_metre = "2000";
        CircuitManager.getInstance().runRecord = record;
        ACWorldRunDetail detail = Robolectric.buildActivity(ACWorldRunDetail.class,
                new Intent(circuit, ACWorldRunDetail.class).putExtra("record", record)).setup().get();

        assertEquals("7.00", text(detail, R.id.world_user_head_mileage));
        assertEquals("上海", text(detail, R.id.wrold_station_prev));
        assertEquals("香港", text(detail, R.id.wrold_station_next));
        assertEquals("2.00/15公里", text(detail, R.id.worild_progress_text));
        assertEquals(13, ((ProgressBar) detail.findViewById(R.id.wrold_run_progress)).getProgress());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_warn).getVisibility());

        TestEnv.click(detail.findViewById(R.id.world_run_detail));
        Intent records = shadowOf(detail).getNextStartedActivity();
        assertEquals(ACRecordTab.class.getName(), records.getComponent().getClassName());
        assertEquals(2, records.getIntExtra("flag", 0));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean hasText(ACCircuit circuit, String text) {
        RelativeLayout parent = circuit.findViewById(R.id.mapParent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) return true;
        }
        return false;
    }
}
