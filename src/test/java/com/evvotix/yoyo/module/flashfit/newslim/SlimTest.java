/*
 * Robolectric tests drive the slim-plan screens against the backend held by the TestEnv rule,
 * checking both what the views show and which requests the backend received. Most tests first call
 * signInMe, which also copies the uid into AppConfig2, and then joinHero before opening a screen,
 * because a user who has not joined is sent to the hero picker instead of seeing a day. Moves
 * between screens are checked by taking the next started Intent from the Robolectric shadow and
 * then building the target activity from that Intent. Web pages are simulated by calling the
 * bridge's native-side interface directly with a handler name, JSON data and a callback id.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.account.ACLogin;
import com.evvotix.yoyo.module.flashfit.ACFlashFitTopList;
import com.evvotix.yoyo.module.flashfit.ACSmilSportAdd;
import com.evvotix.yoyo.module.flashfit.report.ACSlimReport;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.mine.ACRecordSilm;
import com.evvotix.yoyo.module.msg.ACEMChatRoom;
import com.evvotix.yoyo.module.selecthero.model.HeroRepository;
import com.evvotix.yoyo.module.selecthero.view.ACHeroSelect;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlimTest {

    /**
     * Account key used for signing in, for backend.user lookups and for passSlimDays, so every
     * helper and test acts on the same account.
     */
    private static final String ME = "13900000071";

    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * Copies the backend's uid for ME into AppConfig2 so the screens act for this user, and
     * returns it as a string so a test can look for it in backend state, as the chat test does.
     */
    private String signInMe() throws Exception {
        TestEnv.signIn(env.backend, ME, "secret1");
        String uid = String.valueOf(env.backend.user(ME).get("uid"));
        AppConfig2.setUid(uid);
        return uid;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first loads have been posted when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of all TextViews under view, depth first. */
    private static List<String> texts(View view) {
        // The two checks are independent, so a view that is both a TextView and a ViewGroup adds
        // its own text and then its children's; a view that is neither yields an empty list.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Joins the hero plan of this course as the picker does. */
    private void joinHero(String courseId) {
        // A bare Activity serves only as the context for submitCourse; the helper waits until it
        // is finishing, and takes that as the sign that the join request has completed. The action
        // value matches the one the picker test expects in the partCourse body.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        HeroRepository.submitCourse(picker, courseId, "slim_sm", "1", "1");
        TestEnv.idleUntil(picker::isFinishing);
    }

    /** The main screen on the slim tab. */
    private static ACMain slimTab() {
        ACMain main = Robolectric.buildActivity(ACMain.class).setup().get();
        // Clicking the tab is what loads the day, so callers must still wait for the cells,
        // usually through cell().
        TestEnv.click(main.findViewById(R.id.tab_slim));
        return main;
    }

    /** The tab's cell of this item (breakfast, lunch, dinner), once the day has loaded. */
    private static View cell(ACMain main, String item) {
        ViewGroup cells = (ViewGroup) main.findViewById(R.id.ll_meal_content);
        // The meal cells are added only after the day's data arrives, so the helper waits for the
        // tagged view and then looks it up again.
        TestEnv.idleUntil(() -> cells.findViewWithTag(item) != null);
        return cells.findViewWithTag(item);
    }

    /**
     * There are two overloads because View and Activity each have findViewById but share no common
     * type that declares it.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // peek only checks that a start is queued; getNextStartedActivity then removes it, so a
        // later call on the same activity sees the next start. The class-name check fails the test
        // on a start of the wrong screen.
        TestEnv.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Chooses the hero with this name in the picker and follows them. */
    private void chooseHero(ACHeroSelect picker, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the heroes load after two seconds
        RecyclerView heroes = (RecyclerView) picker.findViewById(R.id.repos_recycler_view);
        // Only rows that are laid out are children of the RecyclerView, so the helper waits until
        // the name is among them before scanning.
        TestEnv.idleUntil(() -> texts(heroes).contains(name));
        for (int i = 0; i < heroes.getChildCount(); i++) {
            // Each row whose texts contain the name gets a click on its first child; the picker
            // then needs bt_go to submit, and finishing marks the end of the join.
            if (texts(heroes.getChildAt(i)).contains(name)) TestEnv.click(((ViewGroup) heroes.getChildAt(i)).getChildAt(0));
        }
        TestEnv.click(picker.findViewById(R.id.bt_go));
        TestEnv.idleUntil(picker::isFinishing);
    }

    @Test
    public void choosingAHeroShowsTheirPlanAndJoinsIt() throws Exception {
        signInMe();
        // Without chooseHero here, the test first checks that tapping a row shows that hero's plan
        // title in the picker's detail area before anything is joined.
        ACHeroSelect picker = open(ACHeroSelect.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView heroes = (RecyclerView) picker.findViewById(R.id.repos_recycler_view);
        TestEnv.idleUntil(() -> texts(heroes).contains("陈思彤"));
        // Row index 2 is clicked by position; chooseHero below then clicks the same hero again by
        // name.
        TestEnv.click(((ViewGroup) heroes.getChildAt(2)).getChildAt(0));
        assertTrue(texts(picker.findViewById(R.id.relativelayout)).contains("美女塑形"));

        chooseHero(picker, "陈思彤");
        // The course id and action are read from the first partCourse body the backend received.
        assertEquals("97", env.backend.received("/Course/partCourse").get(0).body.get("course_id"));
        assertEquals("slim_sm", env.backend.received("/Course/partCourse").get(0).body.get("action"));
    }

    @Test
    public void theSlimRecordOpensTheReportOfAFinishedPlan() throws Exception {
        signInMe();
        ACRecordSilm record = open(ACRecordSilm.class, new Intent());
        BridgeWebView web = (BridgeWebView) record.findViewById(R.id.webView);
        // The page's calls into native code are simulated by getting the object registered under
        // the bridge's interface name and calling send on it.
        BridgeWebView.NativeSide fromPage = (BridgeWebView.NativeSide) shadowOf(web).getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        fromPage.send("goSlimDetailPage", "{\"run_id\":\"3_20400\"}", "js_1");
        // The handler runs on the main looper, so it is idled before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(record).getNextStartedActivity();
        assertEquals(ACSlimReport.class.getName(), report.getComponent().getClassName());
        assertEquals("3_20400", report.getStringExtra("run_id"));
        // Building the report from the received Intent checks that it starts with that run_id.
        open(ACSlimReport.class, report);
    }

    @Test
    public void aUserWhoHasNotJoinedIsSentToTheHeroPickerAndThenSeesThatDaysPlan() throws Exception {
        // The user is created with a profile but no course, so the slim tab has no day to show and
        // starts the picker.
        Map<String, Object> profile = new HashMap<>();
        profile.put("nick", "小跑"); profile.put("birthday", "1990-05-12"); profile.put("height", 160); profile.put("weight", 50);
        // The stored password is the md5 of the password with a salt appended, so the later UI
        // login with the plain password matches it.
        env.backend.addUser(ME, CommonUtils.md5("secret1" + "YOUR_PASSWORD_SALT"), profile);
        ACLogin login = open(ACLogin.class, new Intent());
        ((EditText) login.findViewById(R.id.et_mobile)).setText(ME);
        ((EditText) login.findViewById(R.id.et_psw)).setText("secret1");
        TestEnv.click(login.findViewById(R.id.btn_login));
        // This consumes the main-screen start from the login so that it does not remain queued on
        // the login activity.
        started(login, ACMain.class);
        ACMain main = slimTab();
        // The picker is built from the Intent the slim tab started; after it finishes, the
        // original main screen loads the day.
        chooseHero(open(ACHeroSelect.class, started(main, ACHeroSelect.class)), "陈思彤");

        View breakfast = cell(main, "breakfast");
        assertEquals("早餐", text(breakfast, R.id.tv_slim_meal_tips));
        assertEquals("一杯牛奶，一个鸡蛋，半碗燕麦", text(breakfast, R.id.tv_new_slim_desc));
        assertTrue(cell(main, "lunch") != null && cell(main, "dinner") != null);
        assertTrue(main.findViewById(R.id.fm_slim_video_view) != null && main.findViewById(R.id.iv_chose_sports) != null);
        // The expected string must match exactly, including the two tab characters between the
        // sport name and the remaining minutes.
        assertTrue(texts(main.findViewById(R.id.ll_meal_content)).contains("腹肌入门\t\t还需运动:20分钟"));
        assertEquals("1/14天", text(main, R.id.tv_current_day));
        assertEquals("美女塑形", text(main, R.id.title));
    }

    @Test
    public void aPerfectMealEarnsDiamondsAndACommentOnItShowsInTheDetailAndCounts() throws Exception {
        signInMe();
        joinHero("91");
        ACMain main = slimTab();
        TestEnv.click(cell(main, "lunch").findViewById(R.id.rb_meal_perfect));
        // A perfect lunch takes the score from 0 to 5; the test waits because the score updates
        // after the MealScore reply.
        TestEnv.idleUntil(() -> text(main, R.id.tv_slim_score).equals("5"));
        assertEquals("5", text(main, R.id.tv_slim_score));
        assertEquals("1人完成了跟随", text(cell(main, "lunch"), R.id.tv_new_slim_flows));
        assertEquals("perfect", env.backend.received("/SlimSM/MealScore").get(0).body.get("meal_score"));
        TestEnv.click(cell(main, "dinner").findViewById(R.id.rb_meal_more));
        // It waits on the request count, not on the view, because eating more leaves the score
        // unchanged at 5 and gives no visible change to wait for.
        TestEnv.idleUntil(() -> env.backend.received("/SlimSM/MealScore").size() == 2);
        assertEquals("5", text(main, R.id.tv_slim_score)); // eating more earns none

        // The lunch cell's comment link opens the detail screen for that meal.
        TestEnv.click(cell(main, "lunch").findViewById(R.id.tv_newslim_comment));
        ACSlimDetail detail = open(ACSlimDetail.class, started(main, ACSlimDetail.class));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // The empty-list text marks the point where the comment list has loaded with no comments
        // yet.
        TestEnv.idleUntil(() -> texts(list).contains("还没有评论哦"));
        ((EditText) detail.findViewById(R.id.et_comment)).setText("跟着吃了，很饱");
        TestEnv.click(detail.findViewById(R.id.btn_send_text));
        // The count header changes from 0 to 1 after the send.
        TestEnv.idleUntil(() -> texts(list).contains("评论1"));
        // A new comment may lie below the laid-out rows, so the list is scrolled to its last
        // position and the looper idled to lay it out before its texts are read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list).contains("跟着吃了，很饱"));

        View mine = list.getChildAt(list.getChildCount() - 1); // one's own comment can be deleted
        TestEnv.click(mine.findViewById(R.id.tv_moments_report));
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 of the action menu opens a second, confirming dialog; the comment is removed only
        // when that dialog's positive button is pressed.
        menu.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestEnv.idleUntil(() -> texts(list).contains("评论0"));
        // c_type is read from the first RemoveComment body the backend received.
        assertEquals("2", env.backend.received("/Feed/RemoveComment").get(0).body.get("c_type"));
        TestEnv.idleUntil(() -> text(cell(main, "lunch"), R.id.tv_newslim_comment).equals("查看所有1条评论"));
        assertEquals("查看所有1条评论", text(cell(main, "lunch"), R.id.tv_newslim_comment));
    }

    @Test
    public void theHerosChatButtonOpensTheHerosGroup() throws Exception {
        String me = signInMe();
        joinHero("98");
        ACMain main = slimTab();
        // The returned cell is not used; the call only waits for the day to load so that the group
        // entry acts on a loaded plan.
        cell(main, "breakfast");
        TestEnv.click(main.findViewById(R.id.ll_slim_group));
        Intent chat = started(main, ACEMChatRoom.class);
        // The chat is opened with the hero's group id and chat type 2, and the backend group must
        // contain this user's uid, so the join happens before or during the click.
        assertEquals("slim_hero_2", chat.getStringExtra("userId"));
        assertEquals(2, chat.getIntExtra("chatType", 1));
        assertTrue(env.backend.slimGroups().get("slim_hero_2").contains(me));
    }

    @Test
    public void aFinishedPlanOpensItsReportAndALongPauseAsksThenRestarts() throws Exception {
        signInMe();
        joinHero("102"); // five days
        // With a five-day course and five days passed, the plan has ended and the cells show
        // bt_rest in place of meals.
        env.backend.passSlimDays(ME, 5);
        ACMain main = slimTab();
        ViewGroup cells = (ViewGroup) main.findViewById(R.id.ll_meal_content);
        TestEnv.idleUntil(() -> cells.findViewById(R.id.bt_rest) != null);
        TestEnv.click(cells.findViewById(R.id.bt_rest));
        Intent report = started(main, ACSlimReport.class);
        // Only the run_id prefix is checked; the rest of the id is not asserted.
        assertTrue(report.getStringExtra("run_id").startsWith("7_"));

        joinHero("99"); // fourteen days, then three without a scored meal
        // the first main screen reloads on the join; it is let finish before the days pass, so
        // only the second one asks
        TestEnv.idleUntil(() -> text(main, R.id.tv_current_day).equals("1/14天"));
        env.backend.passSlimDays(ME, 3);
        ACMain again = slimTab();
        TestEnv.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        // The restart question appears without sending a reset; ResetSlimSM is sent only after the
        // positive button.
        assertTrue(env.backend.received("/SlimSM/ResetSlimSM").isEmpty());
        TestEnv.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Both the request and the reloaded day are awaited, because the day shows 1/14 only after
        // the reset reply.
        TestEnv.idleUntil(() -> !env.backend.received("/SlimSM/ResetSlimSM").isEmpty() && text(again, R.id.tv_current_day).equals("1/14天"));
        assertEquals("1/14天", text(again, R.id.tv_current_day));
    }

    @Test
    public void aRefusedDayShowsTheErrorAndTheRetryLoadsIt() throws Exception {
        signInMe();
        joinHero("91");
        // The refusal makes TodaySMInfo answer with code 9 and this message until clearRefusals is
        // called.
        env.backend.refuse("/SlimSM/TodaySMInfo", 9, "计划暂时不可用");
        ACMain main = slimTab();
        TestEnv.idleUntil(() -> main.findViewById(R.id.bt_reload).getVisibility() == View.VISIBLE);
        // The retry button is taken while it is visible; clearing the refusals alone reloads
        // nothing until it is clicked.
        View retry = main.findViewById(R.id.bt_reload);
        assertEquals("计划暂时不可用", ShadowToast.getTextOfLatestToast());
        env.backend.clearRefusals();
        TestEnv.click(retry);
        // cell() waits for the reloaded day, so the breakfast label shows that the retry
        // succeeded.
        assertEquals("早餐", text(cell(main, "breakfast"), R.id.tv_slim_meal_tips));
    }

    @Test
    public void theTabsEntriesOpenTheRankingAndOtherSportsWhichReloadsTheTabWhenSaved() throws Exception {
        signInMe();
        joinHero("91");
        ACMain main = slimTab();
        // Waits for the day to load, so that the entries below act on a loaded plan.
        cell(main, "breakfast");
        TestEnv.click(main.findViewById(R.id.ll_start_score));
        Intent ranking = started(main, ACFlashFitTopList.class);
        // The ranking is opened with the joined hero's id as a string extra.
        assertEquals("1", ranking.getStringExtra("hero_id"));
        ACFlashFitTopList list = open(ACFlashFitTopList.class, ranking);
        // The ranking's share menu item opens the score explanation, pointed at a bundled asset
        // page.
        shadowOf(list).clickMenuItem(R.id.action_share);
        assertEquals("file:///android_asset/score_desc.html", started(list, ACScoreAbout.class).getStringExtra("web_url"));

        TestEnv.click(main.findViewById(R.id.iv_chose_sports));
        ACSmilSportAdd sports = open(ACSmilSportAdd.class, started(main, ACSmilSportAdd.class));
        // The number of TodaySMInfo requests is recorded before saveFinish, so a reload of the tab
        // shows up as a larger count.
        int loads = env.backend.received("/SlimSM/TodaySMInfo").size();
        BridgeWebView web = (BridgeWebView) sports.findViewById(R.id.webView);
        ((BridgeWebView.NativeSide) shadowOf(web).getJavascriptInterface(BridgeWebView.JS_INTERFACE)).send("saveFinish", "", "js_1");
        TestEnv.idleUntil(() -> env.backend.received("/SlimSM/TodaySMInfo").size() > loads);
        // After saveFinish, the sports screen finishes and the main tab asks for the day again.
        assertTrue(sports.isFinishing());
    }
    @Test
    public void thePlansScreenShowsTheDayAndDiamondsAndRestartAsksThenResets() throws Exception {
        signInMe();
        joinHero("99"); // fourteen days
        // Two days have passed, so the plan screen shows day 3 of 14, which is the number of
        // passed days plus one.
        env.backend.passSlimDays(ME, 2);
        ACSlimActivity plan = open(ACSlimActivity.class, new Intent());
        TestEnv.idleUntil(() -> text(plan, R.id.tv_current_day).equals("3/14天"));
        assertEquals("0", text(plan, R.id.tv_slim_score));
        ViewGroup cells = (ViewGroup) plan.findViewById(R.id.ll_meal_content);
        TestEnv.click(cells.findViewWithTag("lunch").findViewById(R.id.rb_meal_perfect));
        TestEnv.idleUntil(() -> text(plan, R.id.tv_slim_score).equals("5"));
        // The meal score for that day is sent with slim_index 3, the current day number.
        assertEquals("3", String.valueOf(env.backend.received("/SlimSM/MealScore").get(0).body.get("slim_index")));

        shadowOf(plan).clickMenuItem(R.id.action_reset);
        // Choosing reset from the menu only asks; no reset request is sent before the
        // confirmation.
        assertTrue(env.backend.received("/SlimSM/ResetSlimSM").isEmpty());
        TestEnv.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestEnv.idleUntil(() -> text(plan, R.id.tv_current_day).equals("1/14天"));
        assertEquals("0", text(plan, R.id.tv_slim_score));
        // After the confirmation, the day returns to 1/14, the score to 0, and exactly one reset
        // request has been made.
        assertEquals(1, env.backend.received("/SlimSM/ResetSlimSM").size());
    }
    @Test
    public void thePlansScreenShowsARefusalAndItsRetryLoadsTheDay() throws Exception {
        signInMe();
        joinHero("99");
        // This screen loads its day from /SlimSM/execute, so that is the path refused, unlike the
        // main tab's TodaySMInfo.
        env.backend.refuse("/SlimSM/execute", 9, "计划暂时不可用");
        ACSlimActivity plan = open(ACSlimActivity.class, new Intent());
        TestEnv.idleUntil(() -> plan.findViewById(R.id.bt_relaod).getVisibility() == View.VISIBLE);
        assertEquals("计划暂时不可用", ShadowToast.getTextOfLatestToast());
        env.backend.clearRefusals();
        TestEnv.click(plan.findViewById(R.id.bt_relaod));
        TestEnv.idleUntil(() -> text(plan, R.id.tv_current_day).equals("1/14天"));
        // Once the retry has loaded, the loading overlay is gone as well as the error.
        assertEquals(View.GONE, plan.findViewById(R.id.fm_loadview).getVisibility());
    }
}
