/*
 * Robolectric tests of startup and run gating against a local test backend. The splash tests fetch
 * and keep the API config, send the active ping at most once a day, and open the main screen once
 * after a countdown. The run tests store runs through RunDaoExcutor, then call canStartRun. An
 * outdoor run in progress leads to an indoor start showing a toast, while a finished run waiting
 * for upload is sent to the backend and cleared only when the backend accepts it. Network and
 * database work is asynchronous, so tests wait with idleUntil.
 */
package com.evvotix.yoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.wq.runlibrary.model.RunDaoExcutor;
import com.wq.runlibrary.model.RunInfo;
import com.wq.runlibrary.model.RunPoint;
import com.wq.runlibrary.model.RunSetting;
import com.wq.runlibrary.util.RunConstant;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void splashKeepsTheConfigPingsAndOpensMainAfterTheCountdown() throws Exception {
        env.backend.setSplash("夏日燃脂跑", "{base}/static/summer_run.html", "{base}/static/splash.png");
        ACSplash splash = Robolectric.buildActivity(ACSplash.class).setup().get();

        // Both the config request and the ping are asynchronous, so the test waits until the
        // config is stored and a ping has arrived.
        TestEnv.idleUntil(() -> AppState.getApiConfig().length() > 0 && !env.backend.received("/a.gif").isEmpty());
        JSONObject kept = new JSONObject(AppState.getApiConfig());
        assertEquals("夏日燃脂跑", kept.getJSONObject("data").getJSONObject("splash").getString("name"));
        assertEquals(1, env.backend.received("/Misc/ApiConfig").size());
        assertEquals("active", env.backend.received("/a.gif").get(0).query.get("act"));

        // Advancing three seconds of looper time runs the splash countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ACMain.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Starts main from the exact intent the splash fired.
        ACMain main = Robolectric.buildActivity(ACMain.class, next).setup().get();
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        // Clicking through TestEnv lets the posted runnable run so the tab change takes effect.
        TestEnv.click(main.findViewById(R.id.tab_feed));
        assertTrue(main.findViewById(R.id.tab_feed).isSelected());
        assertFalse(main.findViewById(R.id.tab_home).isSelected());
    }

    @Test
    public void aSplashSentToTheBackgroundAndBackOpensTheMainScreenOnce() {
        ActivityController<ACSplash> controller = Robolectric.buildActivity(ACSplash.class).setup();
        // A full background and foreground cycle must not schedule a second launch of main.
        controller.pause().stop().restart().resume();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ACSplash splash = controller.get();
        assertEquals(ACMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean the cycle doubled the countdown.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aRefusedConfigAnswerIsNotKept() {
        // The backend answers the config request with error code 1.
        env.backend.refuse("/Misc/ApiConfig", 1, "配置不可用");
        Robolectric.buildActivity(ACSplash.class).setup();

        TestEnv.idleUntil(() -> !env.backend.received("/Misc/ApiConfig").isEmpty());
        // Waiting for the request alone is not enough; idling once more lets the refused answer be
        // handled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AppState.getApiConfig());
    }

    @Test
    public void aRunOfTheOtherTypeInProgressBlocksANewRun() throws Exception {
        RunInfo outdoor = RunDaoExcutor.newInstance().createNewRuninfo(new RunSetting(RunConstant.RUN_TYPE_OUT));
        outdoor.setState(1);
        RunDaoExcutor.newInstance().updateRunInfo(outdoor);
        // The DAO write lands asynchronously, so the test waits until it reads back.
        TestEnv.idleUntil(() -> RunDaoExcutor.newInstance().readRuninfofromDB() != null);
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();

        assertTrue(app.canStartRun(app, RunConstant.RUN_TYPE_IN));
        // The indoor start attempt shows a toast saying an outdoor run is in progress.
        assertEquals("当前正在室外跑步", ShadowToast.getTextOfLatestToast());
        assertFalse(app.canStartRun(app, RunConstant.RUN_TYPE_OUT));
    }

    /** Stores an outdoor run of three points that is waiting for upload (state 3). */
    private static RunDaoExcutor storeRunWaitingForUpload() throws Exception {
        RunDaoExcutor dao = RunDaoExcutor.newInstance();
        RunInfo run = dao.createNewRuninfo(new RunSetting(RunConstant.RUN_TYPE_OUT));
        ArrayList<RunPoint> points = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            RunPoint p = new RunPoint();
            p.setRunInfoId(run.getId());
            // Points one minute apart, with distance 400, 800, 1200 and steps 500, 1000, 1500,
            // matching the run totals set below.
            p.setSaveTime(run.getStartTime() + i * 60_000L);
            p.setLatitude(39.90 + i * 0.001);
            p.setLongitude(116.40);
            p.setDistance(i * 400f);
            p.setCurrentStep(i * 500);
            p.setStatus(1);
            points.add(p);
        }
        dao.saveCurrentPoints(points);
        // The run is marked waiting for upload only after its points are saved.
        run.setState(3);
        run.setDistance(1200f);
        run.setStep(1500);
        // End time is three minutes after start.
        run.setEndTime(run.getStartTime() + 180_000L);
        dao.updateRunInfo(run);
        // Returns only once the stored run is visible as waiting for upload.
        TestEnv.idleUntil(() -> dao.readCommitRuninfofromDB() != null);
        return dao;
    }

    @Test
    public void aStoredRunWaitingForUploadIsSubmittedAndCleared() throws Exception {
        // Signing in first gives the upload a token to carry.
        String token = TestEnv.signIn(env.backend, "13800000001", "123456");
        RunDaoExcutor dao = storeRunWaitingForUpload();
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();

        // Starting a run while one waits for upload triggers its submission, announced by a toast.
        assertTrue(app.canStartRun(app, RunConstant.RUN_TYPE_OUT));
        assertEquals("正在提交跑步数据", ShadowToast.getTextOfLatestToast());
        // The stored run disappears once the backend accepts it.
        TestEnv.idleUntil(() -> dao.readCommitRuninfofromDB() == null);

        BackendStandIn.Received upload = env.backend.received("/runInfo/addRunInfo").get(0);
        assertEquals("1", String.valueOf(upload.body.get("mapType")));
        // 180000 ms is 180 s over 1200 m, or 1.2 km, so 180 / 1.2 gives a pace of 150 seconds per
        // km.
        assertEquals(150L, ((Number) upload.body.get("averpace")).longValue());
        // Points are sent as a JSON array string, one entry per saved point.
        assertEquals(3, new org.json.JSONArray((String) upload.body.get("points")).length());
        assertEquals(token, upload.body.get("token"));
        assertEquals(null, dao.readCommitRuninfofromDB());
    }

    @Test
    public void aRefusedUploadKeepsTheRunForTheNextTry() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        env.backend.refuse("/runInfo/addRunInfo", 1, "数据有误");
        RunDaoExcutor dao = storeRunWaitingForUpload();
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();

        assertTrue(app.canStartRun(app, RunConstant.RUN_TYPE_OUT));
        TestEnv.idleUntil(() -> !env.backend.received("/runInfo/addRunInfo").isEmpty());
        // Lets the refused answer be processed before checking that the run is still stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dao.readCommitRuninfofromDB());
    }

    @Test
    public void theActivePingGoesOutOnceADay() {
        Robolectric.buildActivity(ACSplash.class).setup();
        TestEnv.idleUntil(() -> !env.backend.received("/a.gif").isEmpty());
        Robolectric.buildActivity(ACSplash.class).setup();
        // A second config request shows the second launch's startup work has run, yet the ping
        // count stays at one.
        TestEnv.idleUntil(() -> env.backend.received("/Misc/ApiConfig").size() == 2);
        assertEquals(1, env.backend.received("/a.gif").size());
    }
}
