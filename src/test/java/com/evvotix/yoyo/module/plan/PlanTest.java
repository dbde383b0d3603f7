/*
 * Robolectric tests drive the diet plan screens: the pager of days, checking items off, adding and
 * editing foods through search and custom entry, resetting the plan, server refusals, the sports
 * page and the end result. Each test opens a screen, waits with TestEnv.idleUntil for asynchronous
 * loads, and then checks both the views and the backend. Backend state is read back through call
 * and day. signIn runs before every test and stores the token that call attaches to each request.
 * Robolectric launches no started activity by itself, so tests take the intent from next and build
 * the following screen with open.
 */
package com.evvotix.yoyo.module.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.plan.pagestyle.ACSeriesWithPager;
import com.evvotix.yoyo.module.plan.pagestyle.FRSeriesDetail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {

    /**
     * The rule supplies the backend whose received, refuse and clearRefusals calls the tests use
     * to inspect and steer server traffic.
     */
    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * Set in signIn before each test and added by call to every request body, so call only works
     * after signIn has run.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        token = TestEnv.signIn(env.backend, "13900000008", "secret1");
    }

    /** Posts to the stand-in as the signed-in user and returns its whole answer. */
    private JSONObject call(String path, JSONObject body) throws Exception {
        // The request URL is the backend's base URL with the path appended, for example
        // "/Series/checkItem".
        HttpURLConnection conn = (HttpURLConnection) new URL(env.backend.baseUrl() + path).openConnection();
        // Enabling output makes HttpURLConnection send the JSON body as a POST.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            // put changes the caller's object, adding the token and series_id "5" and overwriting
            // any keys of the same name, so every request targets the same plan that openPlan
            // shows.
            out.write(body.put("token", token).put("series_id", "5").toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter makes the Scanner return the whole response as one token, which is
        // then parsed as a single JSON object.
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** A day of the plan as the stand-in keeps it. */
    private JSONObject day(int index) throws Exception {
        // Equal start and end indexes ask for exactly one day; the answer's data object is keyed
        // by the index as a string, so day(3) reads data."3".
        return call("/Series/requestSeriesDays", new JSONObject().put("start_index", index).put("end_index", index))
                .getJSONObject("data").getJSONObject(String.valueOf(index));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the create, start and resume steps so the screen's views exist before a test
        // touches them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ACSeriesWithPager openPlan() {
        // The series_id extra matches the one call sends, so screen and backend checks refer to
        // the same plan.
        return open(ACSeriesWithPager.class, new Intent(RuntimeEnvironment.getApplication(), ACSeriesWithPager.class)
                .putExtra("series_id", "5"));
    }

    /** What a screen started next, checked for its class. */
    private static Intent next(Activity from, Class<?> expected) {
        // The start can follow an asynchronous response, so the loop waits for it; peek leaves the
        // intent queued, while the next line removes it so a later call sees the following start.
        TestEnv.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when a different screen was started.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The page of a day, once its list has been filled. */
    private static View page(ACSeriesWithPager plan, int dayIndex) {
        // A one-element array lets the lambda hand back the view it finds.
        View[] found = new View[1];
        TestEnv.idleUntil(() -> {
            for (Fragment f : plan.getSupportFragmentManager().getFragments()) {
                // A page counts only when its fragment has the wanted day index, a view, and a
                // filled list, so callers never see a page that is still loading; day index 1 is
                // pager item 0.
                if (f instanceof FRSeriesDetail && ((FRSeriesDetail) f).pageIndex == dayIndex && f.getView() != null
                        && ((ViewGroup) f.getView().findViewById(R.id.ll_nets_content)).getChildCount() > 0) {
                    found[0] = f.getView();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The day's list: titles, and "name cal" for items, checked ones marked with "+". */
    private static String rows(View page) {
        // LinearLayout children are item rows with a check box at child 0 and the text at child 1;
        // other children are plain TextView titles.
        ViewGroup list = page.findViewById(R.id.ll_nets_content);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof LinearLayout) {
                // A checked item gets a leading "+", so the first breakfast row reads "+牛奶  135大卡"
                // once checked and "牛奶  135大卡" otherwise.
                out.append(((CheckBox) ((ViewGroup) row).getChildAt(0)).isChecked() ? "+" : "")
                        .append(((TextView) ((ViewGroup) row).getChildAt(1)).getText());
            } else {
                out.append(((TextView) row).getText());
            }
            out.append('|');
        }
        return out.toString();
    }

    /** The check box of the n-th item row of a page. */
    private static CheckBox box(View page, int n) {
        ViewGroup list = page.findViewById(R.id.ll_nets_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            // n is counted down only on item rows, so titles are skipped; n = 0 returns the first
            // item under the first title.
            if (list.getChildAt(i) instanceof LinearLayout && n-- == 0) {
                return (CheckBox) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            }
        }
        throw new AssertionError("no row");
    }

    private static View titleOf(View page, String title) {
        ViewGroup list = page.findViewById(R.id.ll_nets_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only title children are compared, and the text must match exactly.
            if (!(list.getChildAt(i) instanceof LinearLayout) && ((TextView) list.getChildAt(i)).getText().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no title " + title);
    }

    private static Button button(Dialog dialog, String label) {
        // Child 0 of the content frame is the dialog's own layout; only its direct Button children
        // are searched by label.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Button && ((Button) content.getChildAt(i)).getText().equals(label)) {
                return (Button) content.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void thePlanOpensOnTodayWithItsMealsAndSportsAndPagesToTheNextDay() throws Exception {
        ACSeriesWithPager plan = openPlan();
        // Pager item 0 holds day index 1, the day the plan starts on today.
        View today = page(plan, 1);
        assertEquals(0, ((android.support.v4.view.ViewPager) plan.findViewById(R.id.viewPage)).getCurrentItem());
        assertEquals(LocalDate.now().toString(), text(today, R.id.tv_date));
        assertEquals("0", text(today, R.id.tv_intake_cal));
        assertEquals("1500", text(today, R.id.tv_budget_cal));
        // The progress view reports day 1 of a three-day plan.
        assertEquals("1/3天", text(today.findViewById(R.id.diet_date_progress), R.id.tv_date));
        assertEquals("早餐|牛奶  135大卡|午餐|鸡胸肉  266大卡|下午加餐|晚餐|苹果  104大卡|运动|室内跑步|", rows(today));
        // The left arrow is hidden on the first day, so paging goes forward only.
        assertEquals(View.GONE, today.findViewById(R.id.ll_left).getVisibility());
        TestEnv.click(today.findViewById(R.id.ll_right));
        View tomorrow = page(plan, 2);
        // A future day shows "--" for intake, and the next assertion shows its items cannot be
        // checked.
        assertEquals("--", text(tomorrow, R.id.tv_intake_cal));
        assertEquals("早餐|全麦面包  172大卡|午餐|米饭  232大卡|下午加餐|晚餐|鸡蛋  144大卡|运动|燃脂课程|", rows(tomorrow));
        assertFalse(box(tomorrow, 0).isEnabled());
        // Confirms that day 2 was fetched on its own, with start and end index both 2.
        assertTrue(env.backend.received("/Series/requestSeriesDays").stream()
                .anyMatch(r -> "2".equals(String.valueOf(r.body.get("start_index"))) && "2".equals(String.valueOf(r.body.get("end_index")))));
    }

    @Test
    public void checkingOffAnItemChangesTheDaysIntakeAtTheServerAndOnScreen() throws Exception {
        ACSeriesWithPager plan = openPlan();
        View today = page(plan, 1);
        TestEnv.click(box(today, 0)); // 牛奶, 135 kcal
        // Waits until the server's answer has updated the count; the backend then holds 135, the
        // milk's calories, as the day's intake.
        TestEnv.idleUntil(() -> text(today, R.id.tv_intake_cal).equals("135"));
        assertEquals("135", text(today, R.id.tv_intake_cal));
        assertTrue(box(today, 0).isChecked());
        assertEquals(135, day(1).getInt("intake_cal"));
        TestEnv.click(box(today, 0));
        // Unchecking the same box subtracts the 135 again, returning both screen and server to 0.
        TestEnv.idleUntil(() -> text(today, R.id.tv_intake_cal).equals("0"));
        assertFalse(box(today, 0).isChecked());
        assertEquals(0, day(1).getInt("intake_cal"));
    }

    @Test
    public void aFoodAddedThroughSearchAndOneEditedAreStoredAndShow() throws Exception {
        ACSeriesWithPager plan = openPlan();
        // Tapping a meal title opens the food edit screen for the day.
        TestEnv.click(titleOf(page(plan, 1), "早餐"));
        ACFoodAddAndEdite foods = open(ACFoodAddAndEdite.class, next(plan, ACFoodAddAndEdite.class));
        ViewGroup meals = foods.findViewById(R.id.ll_nets_content);
        TestEnv.click(meals.getChildAt(0).findViewById(R.id.tv_add_diet)); // breakfast's "add"
        Intent addIntent = next(foods, ACSeriesFoodAdd.class);
        // The add screen is told which meal it fills, here breakfast from section 0.
        assertEquals("breakfast", addIntent.getStringExtra("meal"));
        ACSeriesFoodAdd add = open(ACSeriesFoodAdd.class, addIntent);
        TestEnv.click(add.findViewById(R.id.ll_search));
        ACSearch search = open(ACSearch.class, next(add, ACSearch.class));
        EditText word = search.findViewById(R.id.ed_search);
        word.setText("香蕉");
        // Sending the search action from the keyboard runs the search for the typed word.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listview);
        TestEnv.idleUntil(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // The item click shows the amount dialog through posted work, so the looper is drained
        // before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_action)); // 100 克 at 93 kcal per 100 g
        // The breakfast section grows from milk alone to milk plus banana.
        TestEnv.idleUntil(() -> ((ViewGroup) meals.getChildAt(0).findViewById(R.id.ll_child_content)).getChildCount() == 2);
        View banana = ((ViewGroup) meals.getChildAt(0).findViewById(R.id.ll_child_content)).getChildAt(1);
        assertEquals("香蕉", text(banana, R.id.tv_eat_name));
        assertEquals("100克  93大卡", text(banana, R.id.tv_eat_cnt));
        // The add screen counts foods added during this visit, here one.
        assertEquals("1", ((TextView) add.findViewById(R.id.tv_add_series_count)).getText().toString());
        assertEquals(93, day(1).getJSONArray("breakfast").getJSONObject(1).getInt("food_cal"));
        // the milk of breakfast, edited from one box to 100 g
        TestEnv.click(((ViewGroup) meals.getChildAt(0).findViewById(R.id.ll_child_content)).getChildAt(0).findViewById(R.id.ll_diet_view));
        ViewGroup units = ShadowDialog.getLatestDialog().findViewById(R.id.unit_parent);
        // Unit 0 of milk is grams; at the default 100 g this gives 54 kcal instead of the 135 of
        // one box.
        TestEnv.click(units.getChildAt(0));
        TestEnv.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_action));
        TestEnv.idleUntil(() -> text(((ViewGroup) meals.getChildAt(0).findViewById(R.id.ll_child_content)).getChildAt(0), R.id.tv_eat_cnt).equals("100克  54大卡"));
        JSONObject milk = day(1).getJSONArray("breakfast").getJSONObject(0);
        assertEquals("牛奶", milk.getString("name"));
        assertEquals(54, milk.getInt("food_cal"));
        assertEquals("克", milk.getString("food_measure"));
        // Back on the plan, the day page is read again and must show the edited milk followed by
        // the banana.
        View today = page(plan, 1);
        TestEnv.idleUntil(() -> rows(today).startsWith("早餐|牛奶  54大卡|香蕉  93大卡|"));
        assertTrue(rows(today).startsWith("早餐|牛奶  54大卡|香蕉  93大卡|"));
    }

    @Test
    public void aHalfPortionAddedThroughSearchIsStoredAsPickedAndShownOnTheEditScreen() throws Exception {
        ACSeriesWithPager plan = openPlan();
        TestEnv.click(titleOf(page(plan, 1), "早餐"));
        ACFoodAddAndEdite foods = open(ACFoodAddAndEdite.class, next(plan, ACFoodAddAndEdite.class));
        ViewGroup breakfast = foods.findViewById(R.id.ll_nets_content);
        TestEnv.click(breakfast.getChildAt(0).findViewById(R.id.tv_add_diet));
        ACSeriesFoodAdd add = open(ACSeriesFoodAdd.class, next(foods, ACSeriesFoodAdd.class));
        TestEnv.click(add.findViewById(R.id.ll_search));
        ACSearch search = open(ACSearch.class, next(add, ACSearch.class));
        EditText word = search.findViewById(R.id.ed_search);
        word.setText("苹果");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listview);
        // The apple search gives two matches; the first, whose 个 unit is 104 kcal, is picked.
        TestEnv.idleUntil(() -> found.getAdapter().getCount() == 2);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestEnv.click(((ViewGroup) dialog.findViewById(R.id.unit_parent)).getChildAt(1)); // 个, 104 kcal, the wheel on 1.0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the wheel moves to its value 10 ms later
        View wheel = dialog.findViewById(R.id.wheelView);
        long t = SystemClock.uptimeMillis();
        // A drag from x 200 to x 168 is what moves the wheel the one 0.5 step noted below.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 168, 10, 0)); // one step of 0.5
        TestEnv.click(dialog.findViewById(R.id.ok_action));
        TestEnv.idleUntil(() -> ((ViewGroup) breakfast.getChildAt(0).findViewById(R.id.ll_child_content)).getChildCount() == 2);
        // One step up from 1.0 gives 1.5, and 1.5 × 104 = 156 kcal, which is both shown and
        // stored.
        assertEquals("1.5个  156大卡", text(((ViewGroup) breakfast.getChildAt(0).findViewById(R.id.ll_child_content)).getChildAt(1), R.id.tv_eat_cnt));
        assertEquals(156, day(1).getJSONArray("breakfast").getJSONObject(1).getInt("food_cal"));
    }

    @Test
    public void resetAsksFirstAndConfirmingStartsThePlanOverWhileCancellingKeepsIt() throws Exception {
        // Checks the first breakfast item on the backend before the screen opens, so the page
        // starts with milk checked and an intake of 135.
        call("/Series/checkItem", new JSONObject().put("series_index", 1).put("position", 0).put("type", "breakfast").put("id", "104"));
        ACSeriesWithPager plan = openPlan();
        View today = page(plan, 1);
        assertEquals("+牛奶  135大卡", rows(today).split("\\|")[1]);
        TestEnv.click(plan.findViewById(R.id.tv_series_reset));
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancelling closes the question and sends no request, so nothing is reset and the intake
        // stays 135.
        TestEnv.click(button(ask, "取消"));
        assertFalse(ask.isShowing());
        assertTrue(env.backend.received("/Series/requestSeriesDay").isEmpty());
        assertEquals(135, day(1).getInt("intake_cal"));
        TestEnv.click(plan.findViewById(R.id.tv_series_reset));
        TestEnv.click(button(ShadowDialog.getLatestDialog(), "确定"));
        // Confirming sends one requestSeriesDay with series_index 1 and reloads the plan, so
        // requestSeries is seen twice: once at opening and once after the reset.
        TestEnv.idleUntil(() -> env.backend.received("/Series/requestSeries").size() == 2);
        assertEquals(1, new JSONObject(env.backend.received("/Series/requestSeriesDay").get(0).body).getInt("series_index"));
        assertEquals(0, day(1).getInt("intake_cal"));
        TestEnv.idleUntil(() -> rows(page(plan, 1)).startsWith("早餐|牛奶"));
        // After the reload milk has no "+", so the check was cleared.
        assertEquals("牛奶  135大卡", rows(page(plan, 1)).split("\\|")[1]);
    }

    @Test
    public void aDayTheServerRefusesShowsItsMessageAndTheRetryLoadsIt() {
        // Every requestSeriesDays now gets error code 42 with this message, which the screen must
        // show in an alert.
        env.backend.refuse("/Series/requestSeriesDays", 42, "没有第2天的计划");
        ACSeriesWithPager plan = openPlan();
        TestEnv.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));
        AlertDialog refused = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        assertEquals("没有第2天的计划", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // Refusals are lifted before the retry so the second request succeeds.
        env.backend.clearRefusals();
        TestEnv.click(refused.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("早餐|全麦面包  172大卡|午餐|米饭  232大卡|下午加餐|晚餐|鸡蛋  144大卡|运动|燃脂课程|", rows(page(plan, 2)));
        // Exactly two day requests were made: the refused one and the retry.
        assertEquals(2, env.backend.received("/Series/requestSeriesDays").size());
    }

    private static BridgeWebView.NativeSide pageSide(Activity screen) {
        // Fetches the native object the screen registered on its WebView, so a test can send
        // bridge messages as the page's JavaScript would.
        return (BridgeWebView.NativeSide) shadowOf((WebView) screen.findViewById(R.id.webView))
                .getJavascriptInterface(BridgeWebView.JS_INTERFACE);
    }

    @Test
    public void theSportsTitleOpensTheDaysSportsPageWhoseSaveReloadsTheDayAndASportStartsItsRun() {
        ACSeriesWithPager plan = openPlan();
        View today = page(plan, 1);
        TestEnv.click(titleOf(today, "运动"));
        Intent sportsIntent = next(plan, ACSeriesCourseList.class);
        ACSeriesCourseList sports = open(ACSeriesCourseList.class, sportsIntent);
        ShadowWebView web = shadowOf((WebView) sports.findViewById(R.id.webView));
        assertEquals("file:///android_asset/series_sports.html", web.getLastLoadedUrl());
        // The page's saveFinish message closes the sports screen and makes the plan reload, seen
        // as a second requestSeries.
        pageSide(sports).send("saveFinish", "", "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sports.isFinishing());
        TestEnv.idleUntil(() -> env.backend.received("/Series/requestSeries").size() == 2);
        assertEquals(2, env.backend.received("/Series/requestSeries").size());
        ViewGroup list = page(plan, 1).findViewById(R.id.ll_nets_content);
        // The last row of the list holds the sport; its text child 1 is tapped to start a run.
        TestEnv.click(((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(1)); // 室内跑步
        next(plan, com.wq.runlibrary.run.runin.RunInActivity.class);
    }

    @Test
    public void theLastDayFullyCheckedOffOpensTheResultWhichGoesBackToThePlan() throws Exception {
        // Moves the plan on the backend so its last day, index 3, is today.
        call("/Series/requestSeriesDay", new JSONObject().put("series_index", 3)); // the plan's last day is today
        for (String type : new String[]{"breakfast", "lunch", "dinner", "sports"}) {
            String id = day(3).getJSONArray(type).getJSONObject(0).getString("id");
            // Checks the first item of each of the four lists on day 3 before the plan opens.
            call("/Series/checkItem", new JSONObject().put("series_index", 3).put("position", 0).put("type", type).put("id", id));
        }
        ACSeriesWithPager plan = openPlan();
        page(plan, 3);
        // Loading the fully checked last day starts the result screen without any tap.
        Intent resultIntent = next(plan, ACSeriesResult.class);
        assertEquals("21日甩脂计划", resultIntent.getStringExtra("title"));
        ACSeriesResult result = open(ACSeriesResult.class, resultIntent);
        ShadowWebView web = shadowOf((WebView) result.findViewById(R.id.webView));
        assertEquals("file:///android_asset/series_finish.html", web.getLastLoadedUrl());
        assertEquals("加入21日甩脂计划", text(result.getWindow().getDecorView(), R.id.result_title));
        // The page's jumpPage message closes the result and the plan reloads its series.
        pageSide(result).send("jumpPage", "", "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isFinishing());
        TestEnv.idleUntil(() -> env.backend.received("/Series/requestSeries").size() == 2);
        assertEquals(2, env.backend.received("/Series/requestSeries").size());
        // After the reload no second result screen is queued, so the result is offered only once.
        assertTrue(page(plan, 3) != null && shadowOf(plan).peekNextStartedActivity() == null); // offered once
    }

    /** The number of snack foods the edit screen lists, -1 before its meals are shown. */
    private static int snackItems(ACFoodAddAndEdite foods) {
        ViewGroup meals = foods.findViewById(R.id.ll_nets_content);
        // Section 2 of the edit list holds snacks; -1 while fewer than three sections exist tells
        // "not shown yet" apart from an empty meal.
        return meals == null || meals.getChildCount() < 3 ? -1
                : ((ViewGroup) meals.getChildAt(2).findViewById(R.id.ll_child_content)).getChildCount();
    }

    @Test
    public void aCustomFoodIsAddedToTheMealAndCountedAndALongPressDeletesAFood() throws Exception {
        JSONObject today = day(1);
        // The edit screen is opened directly with the day's JSON rather than through the plan.
        ACFoodAddAndEdite foods = open(ACFoodAddAndEdite.class, new Intent().putExtra("json", today.toString()));
        // The add screen gets the meal to fill and the current day's JSON.
        ACSeriesFoodAdd add = open(ACSeriesFoodAdd.class, new Intent().putExtra("meal", "snack").putExtra("nowjson", today.toString()));
        pageSide(add).send("goCustomDietPage", "", "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        ACCustomSeries custom = open(ACCustomSeries.class, next(add, ACCustomSeries.class));
        // An empty amount is rejected with a toast, and no modifySeriesFood request is sent.
        pageSide(custom).send("submitCustomDiet", "{\"name\":\"自制沙拉\",\"cnt\":\"\",\"food_cal\":\"150\"}", "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("数量不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(env.backend.received("/Series/modifySeriesFood").isEmpty());
        // With an amount and a measure the food is submitted, the custom screen closes and the add
        // count becomes 1.
        pageSide(custom).send("submitCustomDiet", "{\"name\":\"自制沙拉\",\"cnt\":\"1\",\"food_measure\":\"份\",\"food_cal\":\"150\"}", "js_1");
        TestEnv.idleUntil(custom::isFinishing);
        TestEnv.idleUntil(() -> "1".equals(((TextView) add.findViewById(R.id.tv_add_series_count)).getText().toString()));
        assertEquals("1", ((TextView) add.findViewById(R.id.tv_add_series_count)).getText().toString());
        JSONObject salad = day(1).getJSONArray("snack").getJSONObject(0);
        assertEquals("自制沙拉", salad.getString("name"));
        assertEquals(50001, salad.getInt("id"));
        TestEnv.idleUntil(() -> snackItems(foods) == 1);
        ((ViewGroup) ((ViewGroup) foods.findViewById(R.id.ll_nets_content)).getChildAt(2).findViewById(R.id.ll_child_content))
                .getChildAt(0).findViewById(R.id.ll_diet_view).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the first menu entry deletes the food, emptying the snack list both on screen
        // and on the backend.
        menu.getListView().performItemClick(menu.getListView().getAdapter().getView(0, null, menu.getListView()), 0, 0);
        TestEnv.idleUntil(() -> snackItems(foods) == 0);
        assertEquals(0, snackItems(foods));
        assertEquals(0, day(1).getJSONArray("snack").length());
        // Request 0 was the add; request 1 is the delete.
        assertEquals("delete", new JSONObject(env.backend.received("/Series/modifySeriesFood").get(1).body).getString("action"));
    }
}
