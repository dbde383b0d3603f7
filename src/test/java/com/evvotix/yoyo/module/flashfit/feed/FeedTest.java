package com.evvotix.yoyo.module.flashfit.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private static final String ME = "13900000021", OTHER = "13900000022";

    @Rule
    public final TestEnv env = new TestEnv();

    /** Signs ME in as the app does and keeps its uid. */
    private String signInMe() throws Exception {
        TestEnv.signIn(env.backend, ME, "secret1");
        String uid = String.valueOf(env.backend.user(ME).get("uid"));
        AppConfig2.setUid(uid);
        return uid;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of all TextViews under view, depth first. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.recycler_view);
    }

    /** The post rows' texts (the header row and the footer left out), in list order. */
    private static List<String> posts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.tv_moments_text);
            if (text != null && text.getVisibility() == View.VISIBLE) out.add(text.getText().toString());
        }
        return out;
    }

    /** Scrolls to the end of the list, as a fling that comes to rest there. */
    private static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    @Test
    public void theFeedTabListsThePostsAndLoadsTheNextPageAtTheEnd() throws Exception {
        env.backend.addUser(OTHER, "x", null);
        for (int i = 1; i <= 25; i++) env.backend.addFeed(OTHER, "post " + i, "");
        ACMain main = open(ACMain.class, new Intent());
        TestEnv.click(main.findViewById(R.id.tab_feed));
        RecyclerView list = list(main);
        TestEnv.idleUntil(() -> !posts(list).isEmpty());
        assertEquals("post 25", posts(list).get(0));
        assertEquals("", env.backend.received("/Feed/newFeedList").get(0).body.get("last_feed_id"));

        scrollToEnd(list);
        TestEnv.idleUntil(() -> env.backend.received("/Feed/newFeedList").size() > 1 && list.getAdapter().getItemCount() > 22);
        assertEquals("6", env.backend.received("/Feed/newFeedList").get(1).body.get("last_feed_id"));
        assertEquals(1 + 25 + 1, list.getAdapter().getItemCount()); // header, 25 posts, footer
        scrollToEnd(list);
        assertTrue(posts(list).contains("post 1"));
    }
}
