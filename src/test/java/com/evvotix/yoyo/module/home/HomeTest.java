/*
 * Robolectric tests of the main screen's home tab and tab bar, against TestEnv's backend. post
 * sends a raw JSON request so that a test can set up server state, such as a joined course, before
 * any screen loads. mainAfterSplash runs the splash, lets its delayed start of the next screen
 * run, and then builds ACMain from the Intent the splash started. tap clicks a view and returns
 * the Intent the click started, taking it off the queue, so the next tap sees only its own start.
 */
package com.evvotix.yoyo.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.ACSplash;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.module.account.ACLogin;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.exp.FRExp;
import com.evvotix.yoyo.module.exp.ACExpDetail;
import com.evvotix.yoyo.module.flashfit.banner.ACBanner;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.FRFeedList;
import com.evvotix.yoyo.module.flashfit.newslim.FRSlimHero;
import com.evvotix.yoyo.module.mine.FRMine;
import com.evvotix.yoyo.module.search.ACGlobalSearch;
import com.evvotix.yoyo.module.tutorial.cardType.ACCardType;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public final TestEnv env = new TestEnv();

    /** Posts body to the stand-in as the app does and returns the reply. */
    private JSONObject post(String path, JSONObject body) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST, with the JSON as the UTF-8 body
        // and no content type set.
        HttpURLConnection conn = (HttpURLConnection) new URL(env.backend.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole reply as one token; an empty reply makes
        // next() throw.
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** ACMain as the splash opens it, once the home tab has shown the stand-in's cards. */
    private static ACMain mainAfterSplash() {
        ACSplash splash = Robolectric.buildActivity(ACSplash.class).setup().get();
        // The splash fetches the API config first; the clock is then advanced three seconds so
        // that its delayed start of the next screen runs.
        TestEnv.idleUntil(() -> AppState.getApiConfig().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ACMain main = Robolectric.buildActivity(ACMain.class, next).setup().get();
        // A non-empty meal join count marks the point where the home data has arrived.
        TestEnv.idleUntil(() -> text(main, R.id.fm_meal_tv_joincount).length() > 0);
        return main;
    }

    private static String text(ACMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** What a tap on view starts (null when nothing). */
    private static Intent tap(ACMain main, View view) {
        TestEnv.click(view);
        // This returns null when nothing was started, but also returns an earlier start that was
        // not taken, so starts must be consumed in order.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theHomeTabShowsTheCardsAndEachCardOpensItsScreen() throws Exception {
        String token = TestEnv.signIn(env.backend, "13800000020", "123456");
        AppConfig2.setUid(String.valueOf(env.backend.user("13800000020").get("uid")));
        // Joining course 12 before the main screen loads gives the my-courses list one entry,
        // whose tap later starts a screen with courseId 12.
        post("/Course/partCourse", new JSONObject().put("token", token).put("course_id", "12"));
        ACMain main = mainAfterSplash();

        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertEquals("1", text(main, R.id.head_tv_login_day));
        assertEquals("1人已参加", text(main, R.id.fm_hot_course_1_tv_joincount));
        assertEquals("全身燃脂", text(main, R.id.fm_hot_course_1_tv_name));
        assertEquals("腹肌入门", text(main, R.id.fm_hot_course_2_tv));
        assertEquals("跑前热身五分钟", text(main, R.id.fm_hot_article_2_tv));
        LinearLayout myCourses = main.findViewById(R.id.ll_in_room_course);
        assertEquals(2, myCourses.getChildCount()); // the header and the joined course
        assertEquals("全身燃脂", ((TextView) myCourses.getChildAt(1).findViewById(R.id.home_card_tv_title)).getText().toString());

        // the gift opens the promo banners the splash kept
        assertEquals(ACBanner.class.getName(), tap(main, main.findViewById(R.id.iv_gift)).getComponent().getClassName());
        assertEquals(ACDietWithPager.class.getName(), tap(main, main.findViewById(R.id.fm_meal)).getComponent().getClassName());
        // With GPS enabled, the outdoor-run entry starts its screen; the guest test shows that
        // with GPS off it only shows a toast.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(RunOutActivity.class.getName(), tap(main, main.findViewById(R.id.fm_run_out)).getComponent().getClassName());
        assertEquals(RunInActivity.class.getName(), tap(main, main.findViewById(R.id.fm_run_in)).getComponent().getClassName());
        Intent course = tap(main, myCourses.getChildAt(1));
        assertEquals(ACTutorialInfo.class.getName(), course.getComponent().getClassName());
        assertEquals(12, course.getIntExtra("courseId", 0));
        Intent article = tap(main, main.findViewById(R.id.fm_hot_article_2));
        assertEquals(ACExpDetail.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra("url").endsWith("/Article/new_ArticleDetail?article_id=1"));
        Intent cards = tap(main, main.findViewById(R.id.ll_hot_course_tvadd));
        assertEquals(ACCardType.class.getName(), cards.getComponent().getClassName());
        assertEquals("course", cards.getStringExtra("type"));
        // Only the type extra of the warm-up entry's Intent is checked, not its screen.
        assertEquals("warming", tap(main, main.findViewById(R.id.fm_run_course)).getStringExtra("type"));
        assertEquals(ACGlobalSearch.class.getName(), tap(main, main.findViewById(R.id.iv_search)).getComponent().getClassName());

        // "more articles" switches to the articles tab
        TestEnv.click(main.findViewById(R.id.ll_hot_article_tvadd));
        assertTrue(main.findViewById(R.id.tab_exp).isSelected());
    }

    @Test
    public void eachOfTheFiveTabsShowsItsFragmentWhenSelected() throws Exception {
        TestEnv.signIn(env.backend, "13800000021", "123456");
        ACMain main = Robolectric.buildActivity(ACMain.class).setup().get();
        // tabs and shown are parallel arrays: clicking tabs[i] must show exactly the fragment in
        // shown[i].
        int[] tabs = {R.id.tab_home, R.id.tab_exp, R.id.tab_slim, R.id.tab_feed, R.id.tab_mine};
        Class<?>[] shown = {HomeFragment.class, FRExp.class, FRSlimHero.class, FRFeedList.class, FRMine.class};
        for (int i = 0; i < tabs.length; i++) {
            TestEnv.click(main.findViewById(tabs[i]));
            main.getSupportFragmentManager().executePendingTransactions();
            // The names of all visible fragments are concatenated, so the check fails when none is
            // visible or when more than one is.
            String visible = "";
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) visible += f.getClass().getSimpleName();
            }
            assertEquals(shown[i].getSimpleName(), visible);
        }
    }

    @Test
    public void aRecreatedMainScreenShowsItsHomeTabOnce() {
        ActivityController<ACMain> controller = Robolectric.buildActivity(ACMain.class).setup();
        TestEnv.idleUntil(() -> text(controller.get(), R.id.fm_meal_tv_joincount).length() > 0);

        // After recreate, the restored fragments and any new ones both appear in the manager; the
        // concatenated names prove that only one home fragment is visible.
        controller.recreate(); // as on a rotation
        ACMain main = controller.get();
        main.getSupportFragmentManager().executePendingTransactions();
        String visible = "";
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) visible += f.getClass().getSimpleName();
        }
        assertEquals("HomeFragment", visible);
    }

    @Test
    public void aRefusedAnswerShowsItsErrorOverTheHomeDataKeptFromBefore() throws Exception {
        TestEnv.signIn(env.backend, "13800000022", "123456");
        ACMain first = Robolectric.buildActivity(ACMain.class).setup().get();
        TestEnv.idleUntil(() -> text(first, R.id.fm_hot_course_1_tv_name).length() > 0);

        // The refusal is set only after the first screen has loaded and kept the home data, so the
        // second screen has kept data to show while its request is refused.
        env.backend.refuse("/Misc/homeInfoV3", 1, "首页暂不可用");
        ACMain again = Robolectric.buildActivity(ACMain.class).setup().get();
        assertEquals("腹肌入门", text(again, R.id.fm_hot_course_1_tv_name)); // shown at once from the kept data
        TestEnv.idleUntil(() -> "首页暂不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("首页暂不可用", ShadowToast.getTextOfLatestToast());
        assertEquals("腹肌入门", text(again, R.id.fm_hot_course_1_tv_name));
    }

    @Test
    public void aGuestIsSentToLoginAndARunWithoutGpsOnlyAsksForIt() throws Exception {
        // No sign-in happens first, so the screen loads as a guest: the login-day field stays
        // empty and the meal entry starts the login.
        ACMain main = Robolectric.buildActivity(ACMain.class).setup().get();
        TestEnv.idleUntil(() -> text(main, R.id.fm_meal_tv_joincount).length() > 0);
        assertEquals("", text(main, R.id.head_tv_login_day));
        assertEquals(ACLogin.class.getName(), tap(main, main.findViewById(R.id.fm_meal)).getComponent().getClassName());

        TestEnv.signIn(env.backend, "13800000023", "123456");
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, the run entry starts nothing and only shows the GPS toast.
        assertNull(tap(main, main.findViewById(R.id.fm_run_out)));
        assertEquals(main.getString(R.string.run_out_gps_close), ShadowToast.getTextOfLatestToast());
    }
}
