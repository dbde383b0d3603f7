/*
 * Tests how GuardService handles a crash record kept in the shared settings under KEY. A record of
 * a crash during a partner run makes the service tell the partner named in toUser once, then clear
 * the record, so a later crash broadcast finds nothing to send. An unknown type sends nothing.
 */
package com.evvotix.yoyo.module.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.TestEnv;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GuardTest {

    /**
     * Shared-settings key of the JSON crash record; its type field selects the handling, and data
     * names the run's two users.
     */
    private static final String KEY = "SYS_EXCEPTION_DATA_TAG";

    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void aCrashDuringAPartnerRunTellsThePartnerOnceAndClearsTheRecord() throws Exception {
        TestEnv.signIn(env.backend, "13900000020", "secret1");
        AppState.getSettingsStore().putShared(KEY,
                "{\"type\":\"crash_when_running\",\"data\":{\"fromUser\":\"1\",\"toUser\":\"42\"}}");

        // Creating the service is enough for it to read and report the record; no start command is
        // sent.
        ServiceController<GuardService> guard = Robolectric.buildService(GuardService.class).create();
        TestEnv.idleUntil(() -> !env.backend.partnerLeaves().isEmpty());

        List<Map<String, Object>> leaves = env.backend.partnerLeaves();
        assertEquals(1, leaves.size());
        assertEquals("42", leaves.get(0).get("to"));
        // The record is overwritten with an empty string, which the second check relies on to send
        // nothing more.
        assertEquals("", AppState.getSettingsStore().getShared(KEY, ""));

        // The crash broadcast looks again; with the record cleared nothing more is sent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.evvotix.yoyo.action.APP_CRASHED"));
        shadowOf(Looper.getMainLooper()).idle();
        // Counting the notifyPtnLeave requests, not only the recorded leaves, shows that the
        // broadcast sent no second request.
        assertEquals(1, env.backend.received("/Runner/notifyPtnLeave").size());
        guard.destroy();
    }

    @Test
    public void noRecordOrAnUnknownTypeReportsNothing() {
        // Here the service exists before the record is written, so only the broadcast handling can
        // see the unknown type.
        Robolectric.buildService(GuardService.class).create();
        AppState.getSettingsStore().putShared(KEY, "{\"type\":\"crash_somewhere_else\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.evvotix.yoyo.action.APP_CRASHED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(env.backend.received("/Runner/notifyPtnLeave").isEmpty());
    }
}
