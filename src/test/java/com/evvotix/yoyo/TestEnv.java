package com.evvotix.yoyo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvotix.yoyo.common.util.CommonUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import stubs.backend.BackendStandIn;

/**
 * A test rule: before each test it clears the app's static caches, which outlive each test's
 * application, signs the chat stand-in out and empties its conversations and contacts, starts the
 * backend stand-in on a free loopback port and points the app's server setting at it; after the
 * test it stops the stand-in.
 */
public final class TestEnv extends ExternalResource {

    public BackendStandIn backend;

    @Override
    protected void before() {
        clearStatics();
        backend = BackendStandIn.start(0);
        AppConfig2.setHost(backend.baseUrl());
    }

    @Override
    protected void after() {
        backend.stop();
    }

    /** Runs the main looper until done() holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks view and lets the main looper run, as a frame would: ButterKnife's click listeners
     * ignore a second click until a posted runnable has run.
     */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a user to the stand-in, signs it in there and keeps the token as the app does. */
    public static String signIn(BackendStandIn backend, String mobile, String password) throws Exception {
        backend.addUser(mobile, CommonUtils.md5(password + "YOUR_PASSWORD_SALT"), null);
        HttpURLConnection conn = (HttpURLConnection) new URL(backend.baseUrl() + "/userInfo/login").openConnection();
        conn.setDoOutput(true);
        String body = new JSONObject().put("mobile", mobile)
                .put("passwd", CommonUtils.md5(password + "YOUR_PASSWORD_SALT")).toString();
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String token = new JSONObject(s.next()).getJSONObject("data").getString("token");
            AppState.setSysToken(token);
            AppState.setLoginState(1);
            return token;
        }
    }

    private static void clearStatics() {
        closeDatabase(com.evvotix.yoyo.common.util.thread.SqliteHelper.class, "database");
        String[] empty = {"phpSessionId", "sysToken", "apiConfig", "sysMobile", "sysBri"};
        for (String name : empty) {
            set(AppState.class, name, "");
        }
        set(AppState.class, "loginState", -1);
        set(AppState.class, "store", null);
        set(AppState.class, "settingsStore", null);
        set(AppState.class, "shareApi", null);
        set(com.evvotix.yoyo.common.util.thread.SqliteHelper.class, "instance", null);
        set(com.evvotix.yoyo.common.util.thread.SqliteHelper.class, "database", null);
        set(com.evvotix.yoyo.common.util.PrefsManager.class, "instance", null);
        set(com.evvotix.yoyo.common.util.PrefsManager.class, "valueCache", new java.util.HashMap<>());
        set(com.evvotix.yoyo.common.control.DialogUtils.class, "currentDialog", null);
        set(com.wq.runlibrary.model.RunDaoExcutor.class, "daoSession", null);
        set(com.evvotix.yoyo.module.plan.pagestyle.ACSeriesWithPager.class, "pageCache", new android.util.SparseArray<>());
        set(de.greenrobot.event.EventBus.class, "defaultInstance", null); // drops the subscribers of earlier tests
        set(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null); // and their local receivers
        com.hyphenate.chat.EMClient.getInstance().logout(false, null);
        clear(com.hyphenate.chat.EMChatManager.class, "conversationsByUser");
        clear(com.hyphenate.chat.EMContactManager.class, "contactsByUser");
    }

    private static void closeDatabase(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            Object db = field.get(null);
            if (db != null) {
                ((android.database.sqlite.SQLiteDatabase) db).close();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
