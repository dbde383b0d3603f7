/*
 * Robolectric tests for push handling. Each test broadcasts an intent with the push action and a
 * channel extra, and optionally a data extra holding JSON. It then drains the main looper so the
 * receiver runs, and inspects what the notification manager shows. A valid payload yields one
 * notification whose tap opens the main screen. Missing, malformed or switched-off payloads show
 * nothing.
 */
package com.evvotix.yoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final TestEnv env = new TestEnv();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns every notification posted so far, not only the one from this broadcast, so checks
     * for empty also cover earlier calls in the same test.
     */
    private List<Notification> push(Intent intent) {
        app.sendBroadcast(intent);
        // The receiver runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent payload(String data) {
        Intent intent = new Intent("com.avos.UPDATE_STATUS");
        intent.putExtra("com.avos.avoscloud.Channel", "public");
        // A null data leaves the extra out entirely, unlike an empty string.
        if (data != null) intent.putExtra("com.avos.avoscloud.Data", data);
        return intent;
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensMain() {
        // The alert becomes the notification text and the goto value travels on into the tap
        // intent.
        List<Notification> shown = push(payload("{\"alert\":\"今天的课程已更新\",\"goto\":\"shanshou://message\"}"));

        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("今天的课程已更新", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ACMain.class.getName(), tap.getComponent().getClassName());
        assertEquals(PushReceiver.MESSAGE_URL, tap.getStringExtra(PushReceiver.GOTO_KEY));
    }

    @Test
    public void aPayloadWithoutItsDataOrNotJsonOrWithPushOffShowsNothing() {
        // Neither a channel nor data extra.
        assertTrue(push(new Intent("com.avos.UPDATE_STATUS")).isEmpty());
        assertTrue(push(payload(null)).isEmpty());
        assertTrue(push(payload("not json")).isEmpty());

        // Turning the push setting to "0" must suppress even a well-formed payload.
        AppState.getSettingsStore().putShared(AppConfig2.KEY_PUSH_NOTIFY, "0");
        assertTrue(push(payload("{\"alert\":\"hi\"}")).isEmpty());
    }
}
