/*
 * Robolectric tests drive the run module's screens end to end: picking an outdoor or indoor run,
 * the partner search against the backend held by the TestEnv rule, outdoor runs fed simulated
 * location fixes, and indoor runs fed simulated accelerometer steps. Each run test creates
 * RunService itself and registers its binder, so the screen under test binds to that same
 * instance, and then polls its status through IRunService. Distances on screen are checked against
 * AMapUtils line distances over the same fixes. Stored runs are read back through RunDaoExcutor,
 * and uploads are checked in the requests the backend received after canStartRun is called.
 */
package com.evvotix.yoyo.module.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.module.run.view.ACFindFriend;
import com.evvotix.yoyo.module.run.view.ACRunChoose;
import com.evvotix.yoyo.module.run.view.ACRunInStart;
import com.wq.runlibrary.model.RunDaoExcutor;
import com.wq.runlibrary.model.RunInfo;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;
import com.wq.runlibrary.service.IRunService;
import com.wq.runlibrary.service.PointManger;
import com.wq.runlibrary.service.RunService;
import com.wq.runlibrary.util.RunConstant;
import com.wq.runlibrary.util.RunSettingConfig;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunTest {

    /**
     * The rule supplies env.backend, which every sign-in, post and received-request check in this
     * class goes through.
     */
    @Rule
    public final TestEnv env = new TestEnv();

    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every fix below is injected through this shadow, and the provider switches in the tests
        // are flipped on it.
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Location must be enabled for the provider checks in the choose screen and the run
        // screens to see any provider as on.
        locations.setLocationEnabled(true);
        // The run engine keeps its point buffer in a process-wide singleton.
        PointManger.INSTANCE = new PointManger();
    }

    /**
     * Robolectric removes the intent from its queue when it is read, so each call checks the next
     * activity in the order they were started. Only the class name is compared, and the intent is
     * returned so the caller can check its extras.
     */
    private static <T extends Activity> Intent next(T from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void outdoorAsksForGpsWhenItIsOffAndOpensTheOutdoorRunWhenItIsOn() {
        // With GPS off, tapping outdoor must leave the choose screen open and only show the GPS
        // toast.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ACRunChoose choose = Robolectric.buildActivity(ACRunChoose.class).setup().get();

        TestEnv.click(choose.findViewById(R.id.tv_run_outroom));
        assertEquals(app.getString(R.string.run_out_gps_close), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(choose).getNextStartedActivity());
        assertFalse(choose.isFinishing());

        // Both providers are turned on before the second tap; after it, the screen must open
        // RunOutActivity and finish.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TestEnv.click(choose.findViewById(R.id.tv_run_outroom));
        next(choose, RunOutActivity.class);
        assertTrue(choose.isFinishing());
    }

    @Test
    public void aloneOpensTheIndoorRunAndWithAPartnerOpensThePartnerSearch() {
        ACRunInStart start = Robolectric.buildActivity(ACRunInStart.class).setup().get();
        TestEnv.click(start.findViewById(R.id.tv_run_myself));
        // The solo path passes flag as the String "0". The partner path below passes flag as the
        // int 1, so each is read back with the matching getter.
        assertEquals("0", next(start, RunInActivity.class).getStringExtra("flag"));

        // A fresh screen is built because the first one has already started an activity.
        start = Robolectric.buildActivity(ACRunInStart.class).setup().get();
        TestEnv.click(start.findViewById(R.id.tv_run_withother));
        assertEquals(1, next(start, ACFindFriend.class).getIntExtra("flag", 0));
        assertTrue(start.isFinishing());
    }

    /** Signs a second user in at the stand-in, sets its gender and has it ask for a partner. */
    private JSONObject otherRunnerAsks(String mobile, int gender, String toGender) throws Exception {
        // Each extra runner signs in with its own mobile number, so the backend sees two different
        // users.
        String token = TestEnv.signIn(env.backend, mobile, "123456");
        // The gender is set on the backend before the partner request, so the pairing can match on
        // it.
        post("/userInfo/updateUserInfoByUid", new JSONObject().put("token", token).put("gender", gender));
        return post("/runner/getPartner", new JSONObject().put("token", token).put("to_gender", toGender));
    }

    private JSONObject post(String path, JSONObject body) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send the request as a POST, with the JSON body
        // written below as UTF-8.
        HttpURLConnection conn = (HttpURLConnection) new URL(env.backend.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter makes the whole response a single token, so next() returns the full
        // body. An empty body would make next() throw, and an error status makes getInputStream
        // throw an IOException.
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** Signs the app's user (a man, who looks for a woman) in and opens the search as ACRunInStart does. */
    private ACFindFriend searchAsAMan() throws Exception {
        String token = TestEnv.signIn(env.backend, "13800000001", "123456");
        post("/userInfo/updateUserInfoByUid", new JSONObject().put("token", token).put("gender", 1));
        AppConfig2.setGender(1);
        // The intent carries the int flag 1, the same extra that ACRunInStart sends in the test
        // above.
        return Robolectric.buildActivity(ACFindFriend.class,
                new Intent(app, ACFindFriend.class).putExtra("flag", 1)).setup().get();
    }

    /** The partner the search keeps for the run. */
    private static User partnerOf(ACFindFriend search) {
        try {
            // The private field is read by reflection. If it is renamed, the lookup fails and the
            // test fails with an IllegalStateException, not with an assertion failure.
            Field field = ACFindFriend.class.getDeclaredField("partner");
            field.setAccessible(true);
            return (User) field.get(search);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void thePartnerSearchFindsTheRunnerTheStandInPairs() throws Exception {
        // The woman asks for a man (to_gender "1") before the man searches. Her request must get a
        // non-zero errno because nobody is waiting yet, which leaves her in the queue for the
        // man's search.
        JSONObject waiting = otherRunnerAsks("13800000002", 2, "1");
        assertNotEquals(0, waiting.getInt("errno"));
        ACFindFriend search = searchAsAMan();

        // The search may run off the main thread, so the test polls until the reflected partner
        // field is filled in.
        TestEnv.idleUntil(() -> partnerOf(search) != null);
        assertTrue("the partner is a woman", partnerOf(search).gender);
        // Three seconds of looper time let the screen's delayed steps run: after that the partner
        // avatar must be shown, no "no friend" toast may appear, and the screen must finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, search.findViewById(R.id.avatar_friend_head_pic).getVisibility());
        assertNotEquals(app.getString(R.string.no_friend_tip), ShadowToast.getTextOfLatestToast());
        // Request 0 to getPartner is the woman's own request, so request 1 is the app's. It must
        // ask for gender "2", the opposite of the man's 1.
        assertEquals("2", env.backend.received("/runner/getPartner").get(1).body.get("to_gender"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void thePartnerSearchReportsNoPartnerWhenNoneAsks() throws Exception {
        ACFindFriend search = searchAsAMan();

        // With no one waiting, the test polls for the first toast and then checks its exact text.
        TestEnv.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("附近暂时没有跑友", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After another three seconds of looper time, the no_friend_tip toast must replace the
        // first toast and the search screen must finish.
        assertEquals(app.getString(R.string.no_friend_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(search.isFinishing());
    }

    /** A GPS fix with five satellites, as the platform's location manager hands it on. */
    private void fix(double latitude, double longitude, long time) {
        // Each GPS fix has 8 m accuracy, which is much finer than the 200 m network fixes used in
        // the outdoor test.
        fix(LocationManager.GPS_PROVIDER, 8, latitude, longitude, time);
    }

    private void fix(String provider, float accuracy, double latitude, double longitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Every fix reports 3 m/s and carries a satellites extra. Only the latitude, longitude,
        // provider and time change between calls.
        location.setSpeed(3);
        location.setTime(time);
        // The elapsed-realtime clock is set from the same millisecond time, so two fixes 5000 ms
        // apart are also 5,000,000,000 ns apart on that clock.
        location.setElapsedRealtimeNanos(time * 1_000_000L);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 5);
        location.setExtras(extras);
        locations.simulateLocation(location);
        // Idling the main looper delivers the fix to the registered listeners before the next fix
        // is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Drags the pause button of the run screen onto the pause mark, as a finger would. */
    private static void dragToPause(View layout) {
        View button = layout.findViewById(R.id.iv_grag);
        View mark = layout.findViewById(R.id.run_status_view);
        // The drag runs straight down the button's horizontal centre, from the button's centre to
        // the mark's centre.
        float x = button.getLeft() + button.getWidth() / 2f;
        float fromY = button.getTop() + button.getHeight() / 2f;
        float toY = mark.getTop() + mark.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // There are ten moves 16 ms apart; for example, with fromY 100 and toY 300, move 5 is at y
        // 200 and move 10 reaches 300. The UP event follows at 200 ms.
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for a short while of real time, as the run's ticker thread does. */
    private static void waitMillis(long millis) {
        // The deadline uses the wall clock, not looper time, because the run's ticker thread
        // advances in real time.
        long until = System.currentTimeMillis() + millis;
        TestEnv.idleUntil(() -> System.currentTimeMillis() > until);
    }

    /** Creates the run service; Robolectric hands a screen that binds it the service's binder. */
    private IRunService bindRunService() {
        RunService service = Robolectric.buildService(RunService.class).create().get();
        // The binder comes straight from this service instance. Registering it under RunService's
        // ComponentName makes any bindService call from a screen receive it, so the test and the
        // screen share the same engine.
        IBinder binder = service.onBind(new Intent(app, RunService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RunService.class), binder);
        // The returned interface is what status() polls.
        return IRunService.Stub.asInterface(binder);
    }

    private static Sensor addAccelerometer(SensorManager sensors) {
        // A shadow accelerometer is added so the indoor screen finds one when it registers for
        // sensor events.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        return accelerometer;
    }

    private static int status(IRunService engine) {
        try {
            // RemoteException is checked, so it is wrapped here; this lets status() be used inside
            // the idleUntil lambdas.
            return engine.getRunStatus();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void anOutdoorRunCountsPausesResumesAndIsUploadedAfterConfirmation() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        IRunService engine = bindRunService();

        Intent intent = new Intent(app, RunOutActivity.class).putExtra("run_config",
                RunSettingConfig.initRunOutConfig(AppConfig2.getUserId(), "60", 170, 1, ""));
        RunOutActivity run = Robolectric.buildActivity(RunOutActivity.class, intent).setup().get();
        // The test treats 1 as running: it waits for that status before sending any fix. Later,
        // status 2 follows a pause drag, and status 1 returns after continue.
        TestEnv.idleUntil(() -> status(engine) == 1);
        assertEquals(1, status(engine));

        // Steps of 0.0003 degrees of latitude are about 33.4 m each, so the three legs add to
        // about 100 m and the screen should show "0.10".
        double[] lat = {39.9000, 39.9003, 39.9006, 39.9009};
        long time = System.currentTimeMillis();
        for (double latitude : lat) {
            // Fixes are spaced 5 s apart in location time; each network fix is sent 1 s after its
            // GPS fix.
            time += 5000;
            fix(latitude, 116.4000, time);
            // A network fix this coarse, here 5 km off, is dropped by the run engine.
            fix(LocationManager.NETWORK_PROVIDER, 200, latitude + 0.05, 116.4000, time + 1000);
        }
        float expected = 0;
        for (int i = 1; i < lat.length; i++) {
            // The expected distance adds the GPS legs only, since the network fixes are not to be
            // counted.
            expected += AMapUtils.calculateLineDistance(new LatLng(lat[i - 1], 116.4), new LatLng(lat[i], 116.4));
        }
        // Locale.US keeps the decimal point a dot, which matches the screen's "%.2f" text whatever
        // the device locale.
        String km = String.format(Locale.US, "%.2f", expected / 1000);
        // A run record must exist in the database while the run is still going, and its type must
        // be outdoor.
        TestEnv.idleUntil(() -> RunDaoExcutor.newInstance().readRuninfofromDB() != null);
        RunInfo stored = RunDaoExcutor.newInstance().readRuninfofromDB();
        assertEquals(RunConstant.RUN_TYPE_OUT, (int) stored.getRunType());
        TestEnv.idleUntil(() -> text(run, R.id.tv_run_distance).equals(km));
        assertEquals(km, text(run, R.id.tv_run_distance));
        // The test waits for the timer to move off zero before pausing, so the pause check below
        // compares a running value.
        TestEnv.idleUntil(() -> !text(run, R.id.tv_total_time).equals("00:00:00"));

        dragToPause(run.findViewById(R.id.drag_layout));
        // After the pause, three points must be stored for the run: one fewer than the four GPS
        // fixes, and the same as the number of legs.
        TestEnv.idleUntil(() -> RunDaoExcutor.newInstance().getrunPoints(stored.getId()).size() == 3);
        assertEquals(3, RunDaoExcutor.newInstance().getrunPoints(stored.getId()).size());
        waitMillis(1100); // a tick already under way when the run paused may still show
        String paused = text(run, R.id.tv_total_time);
        // Over a further 2.1 s of real time while paused, the timer text must not change.
        waitMillis(2100);
        assertEquals(paused, text(run, R.id.tv_total_time));

        TestEnv.click(run.findViewById(R.id.tv_run_continue));
        // After continue, the timer must move on from the paused value.
        TestEnv.idleUntil(() -> !text(run, R.id.tv_total_time).equals(paused));
        assertNotEquals(paused, text(run, R.id.tv_total_time));

        // Back on a running run opens the submit confirmation, and its positive button commits the
        // run and finishes the screen.
        run.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定提交运动记录？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idleUntil(run::isFinishing);
        assertTrue(run.isFinishing());
        // A committed run must appear before canStartRun is called. The tests call canStartRun
        // after a commit and then wait for the addRunInfo upload.
        TestEnv.idleUntil(() -> RunDaoExcutor.newInstance().readCommitRuninfofromDB() != null);

        GlobalApplication.getInstance2().canStartRun(app, RunConstant.RUN_TYPE_OUT);
        TestEnv.idleUntil(() -> !env.backend.received("/runInfo/addRunInfo").isEmpty());
        Object metre = env.backend.received("/runInfo/addRunInfo").get(0).body.get("metre");
        // The uploaded metre value may differ from the summed legs by at most 0.5 m.
        assertEquals(expected, Float.parseFloat(String.valueOf(metre)), 0.5f);
    }

    @Test
    public void aSecondOutdoorRunInTheSameProcessCountsOnlyItsOwnLegs() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        long time = System.currentTimeMillis();
        // The first run has two legs of about 55.6 m, so it shows "0.11". The second has one leg
        // of about 44.5 m, so it shows "0.04". setUp runs once per test, so both runs share the
        // same PointManger, and the second total must leave out the first run's legs and the jump
        // between runs.
        for (double[] lat : new double[][] {{39.9000, 39.9005, 39.9010}, {39.9100, 39.9104}}) { // the second starts 1 km on
            // Each run gets a freshly created service whose binder replaces the previous one.
            IRunService engine = bindRunService();
            RunOutActivity run = Robolectric.buildActivity(RunOutActivity.class, new Intent(app, RunOutActivity.class).putExtra(
                    "run_config", RunSettingConfig.initRunOutConfig(AppConfig2.getUserId(), "60", 170, 1, ""))).setup().get();
            TestEnv.idleUntil(() -> status(engine) == 1);
            float legs = 0;
            for (int i = 0; i < lat.length; i++) {
                // The time keeps rising across both runs, so the second run's fixes are never
                // older than the first run's.
                fix(lat[i], 116.4000, time += 5000);
                // The first fix of each run adds no leg; each later fix adds the line distance
                // from the fix before it.
                legs += i == 0 ? 0 : AMapUtils.calculateLineDistance(new LatLng(lat[i - 1], 116.4), new LatLng(lat[i], 116.4));
            }
            String km = String.format(Locale.US, "%.2f", legs / 1000);
            TestEnv.idleUntil(() -> text(run, R.id.tv_run_distance).equals(km));
            assertEquals(km, text(run, R.id.tv_run_distance));

            run.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestEnv.idleUntil(run::isFinishing);
        }
    }

    @Test
    public void anOutAndBackRunIsUploadedWithSanePacesAndItsLastKilometrePoint() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        IRunService engine = bindRunService();
        RunOutActivity run = Robolectric.buildActivity(RunOutActivity.class, new Intent(app, RunOutActivity.class).putExtra(
                "run_config", RunSettingConfig.initRunOutConfig(AppConfig2.getUserId(), "60", 170, 1, ""))).setup().get();
        TestEnv.idleUntil(() -> status(engine) == 1);

        // Out 1.1 km and back the same way, so two legs measure alike, then 2.2 km on. The engine
        // keeps each fix's leg, so the kilometre points are the 1.1 km and the 2.2 km legs.
        long time = System.currentTimeMillis();
        // One degree of latitude is about 111.2 km, so the legs are about 1.112 km, 1.112 km and
        // 2.224 km, which is 4.448 km in all and "4.45" on screen.
        fix(39.9000, 116.4000, time += 5000);
        fix(39.9100, 116.4000, time += 5000);
        // A second of real time passes between the out leg and the back leg, so the run timer
        // keeps moving between them.
        waitMillis(1100);
        fix(39.9000, 116.4000, time += 5000);
        fix(39.9200, 116.4000, time += 5000);
        TestEnv.idleUntil(() -> text(run, R.id.tv_run_distance).equals("4.45"));

        run.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idleUntil(() -> RunDaoExcutor.newInstance().readCommitRuninfofromDB() != null);
        GlobalApplication.getInstance2().canStartRun(app, RunConstant.RUN_TYPE_OUT);
        TestEnv.idleUntil(() -> !env.backend.received("/runInfo/addRunInfo").isEmpty());

        Map<String, Object> upload = env.backend.received("/runInfo/addRunInfo").get(0).body;
        JSONArray km = new JSONArray(String.valueOf(upload.get("kmpoints")));
        // The last kilometre point must carry the final fix's latitude, 39.92, as its y value.
        assertEquals(39.92, km.getJSONObject(km.length() - 1).getDouble("y"), 1e-6);
        // slowpace and second are read as text and then parsed, since the upload body holds them
        // in whatever form the app sent.
        long slowest = Long.parseLong(String.valueOf(upload.get("slowpace")));
        // every leg is over a kilometre, so no kilometre took longer than the whole run
        assertTrue("slowpace " + slowest, slowest <= Long.parseLong(String.valueOf(upload.get("second"))));
    }

    /** One step as the accelerometer reports it: a swing above gravity and back below it. */
    private static void step(SensorManager sensors, Sensor accelerometer, long atNanos) {
        // Each step is a 13 then 7 reading on the z axis, against gravity of about 9.8, with the
        // two readings 150 ms apart in sensor time.
        ShadowSensorManager shadow = shadowOf(sensors);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0, 0, 13}).setTimestamp(atNanos).build());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0, 0, 7}).setTimestamp(atNanos + 150_000_000L).build());
    }

    /** Where the runner's avatar stands on the indoor map once the map has been drawn. */
    private static String avatarPosition(RunInActivity run) {
        View map = run.findViewById(R.id.map_bg_id_v);
        // Drawing lays out the map and places the avatar. The size is at least 1x1 because
        // createBitmap rejects a zero width or height, which an unmeasured view can report.
        map.draw(new Canvas(Bitmap.createBitmap(
                Math.max(1, map.getWidth()), Math.max(1, map.getHeight()), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        View avatar = run.findViewById(R.id.avatar_comm_map_us)
                .findViewById(R.id.map_comm_runer_wrap);
        AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) avatar.getLayoutParams();
        // The position is returned as "x,y" text, so two calls can be compared with equals.
        return at.x + "," + at.y;
    }

    @Test
    public void anIndoorRunCountsStepsMovesTheAvatarPausesAndIsUploadedAfterConfirmation() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = addAccelerometer(sensors);
        IRunService engine = bindRunService();

        RunInActivity run = Robolectric.buildActivity(RunInActivity.class,
                new Intent(app, RunInActivity.class).putExtra("flag", "0")).setup().get();
        TestEnv.idleUntil(() -> status(engine) == 1);
        // The start position is read after the run starts, so the later position is compared
        // against where the run began.
        String start = avatarPosition(run);

        long t = 1_000_000_000L;
        // There are 150 steps 300 ms apart, starting at 1 s in sensor time. Each step takes 150
        // ms, so steps never overlap.
        for (int i = 0; i < 150; i++, t += 300_000_000L) {
            step(sensors, accelerometer, t);
        }
        TestEnv.idleUntil(() -> text(run, R.id.tv_step).equals("150"));
        assertEquals("150", text(run, R.id.tv_step));
        // 150 steps of 0.525 m are 78.75 m, which is 0.07875 km and rounds to "0.08".
        assertEquals("0.08", text(run, R.id.tv_run_distance)); // 150 steps of 0.525 m
        assertNotEquals("00:00:00", text(run, R.id.tv_total_time));
        assertNotEquals(start, avatarPosition(run));

        dragToPause(run.findViewById(R.id.drag_layout));
        TestEnv.idleUntil(() -> status(engine) == 2);
        // The ten steps sent while paused must not count: after continue, a single step takes the
        // count only from 150 to 151.
        for (int i = 0; i < 10; i++, t += 300_000_000L) {
            step(sensors, accelerometer, t);
        }
        TestEnv.click(run.findViewById(R.id.tv_run_continue));
        TestEnv.idleUntil(() -> status(engine) == 1);
        step(sensors, accelerometer, t);
        TestEnv.idleUntil(() -> text(run, R.id.tv_step).equals("151"));
        assertEquals("151", text(run, R.id.tv_step));

        run.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定提交运动记录？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idleUntil(run::isFinishing);
        TestEnv.idleUntil(() -> RunDaoExcutor.newInstance().readCommitRuninfofromDB() != null);
        // The committed record must be of the indoor type.
        assertEquals(RunConstant.RUN_TYPE_IN, (int) RunDaoExcutor.newInstance().readCommitRuninfofromDB().getRunType());

        GlobalApplication.getInstance2().canStartRun(app, RunConstant.RUN_TYPE_IN);
        TestEnv.idleUntil(() -> !env.backend.received("/runInfo/addRunInfo").isEmpty());
        Map<String, Object> upload = env.backend.received("/runInfo/addRunInfo").get(0).body;
        assertEquals("151", String.valueOf(upload.get("step")));
        // The uploaded metre value must be 151 × 0.525 = 79.275 m, within 0.01 m.
        assertEquals(151 * 0.525, Double.parseDouble(String.valueOf(upload.get("metre"))), 0.01);
    }

    @Test
    public void aMapThatCannotBeReadEndsTheIndoorRunBeforeItStarts() {
        // A world run on city 2 uses map 3, which the app does not ship.
        RunInActivity run = Robolectric.buildActivity(RunInActivity.class,
                new Intent(app, RunInActivity.class).putExtra("tag", 4).putExtra("cityId", 2)).setup().get();

        // Without a readable map, the screen must show the map-failure toast, finish, and leave no
        // service bound.
        assertEquals("地图加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(run.isFinishing());
        // No service was registered in this test, and the check confirms that the screen never
        // bound one.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aRunUnder70MetresIsDroppedWhenStoppedAndNeverUploaded() throws Exception {
        TestEnv.signIn(env.backend, "13800000001", "123456");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = addAccelerometer(sensors);
        IRunService engine = bindRunService();
        RunInActivity run = Robolectric.buildActivity(RunInActivity.class,
                new Intent(app, RunInActivity.class).putExtra("flag", "0")).setup().get();
        TestEnv.idleUntil(() -> status(engine) == 1);
        // Twenty steps of 0.525 m make 10.5 m, below the 70 m in the test's name.
        for (int i = 0; i < 20; i++) {
            step(sensors, accelerometer, 1_000_000_000L + i * 300_000_000L);
        }
        TestEnv.idleUntil(() -> text(run, R.id.tv_step).equals("20"));
        // A run record is written even for this short run, and its id is kept so its deletion can
        // be checked.
        TestEnv.idleUntil(() -> RunDaoExcutor.newInstance().readRuninfofromDB() != null);
        long id = RunDaoExcutor.newInstance().readRuninfofromDB().getId();

        run.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // For a run this short, the back key shows the too-short message instead of the submit
        // confirmation; confirming it still finishes the screen.
        assertEquals("当前跑步距离太短,无法提交保存运动记录", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idleUntil(run::isFinishing);
        // The record must be removed after the screen finishes.
        TestEnv.idleUntil(() -> RunDaoExcutor.newInstance().getRuninfoByid(id) == null);

        assertNull(RunDaoExcutor.newInstance().getRuninfoByid(id));
        // canStartRun must return false here, and no addRunInfo request may reach the backend.
        assertFalse(GlobalApplication.getInstance2().canStartRun(app, RunConstant.RUN_TYPE_IN));
        assertTrue(env.backend.received("/runInfo/addRunInfo").isEmpty());
    }
}
