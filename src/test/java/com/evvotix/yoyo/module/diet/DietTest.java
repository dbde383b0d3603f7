/*
 * Covers the food diary: the paged and single-screen diaries, the add screen, food search, the
 * quantity dialog, custom foods, deletion and the food detail page. Before each test a user is
 * signed in and its token kept. call uses that token to post straight to the backend: store seeds
 * meals and day reads a date's stored meals back. Screens are driven through their views and
 * through the web pages' native bridge, reached with pageSide. page finds a date's FRDiet fragment
 * once its summary is filled, and rows and waitForLeft read what that fragment shows. Checks
 * compare what a screen shows with what the backend stored or received, against a daily budget of
 * 1800 kcal.
 */
package com.evvotix.yoyo.module.diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.diet.pagestyle.FRDiet;
import com.evvotix.yoyo.module.diet.view.HoloCircularProgressBar;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;


@RunWith(RobolectricTestRunner.class)
public class DietTest {

    /**
     * ISO dates in yyyy-MM-dd form, the form used for "date" in requests, as keys of the history
     * reply and as the fragments' "nowday" argument; computed once when the class loads.
     */
    private static final String TODAY = LocalDate.now().toString();
    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * Set by signIn before every test, and added to each request body by call.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        // Each test signs in afresh, against its own backend as it has its own rule instance.
        token = TestEnv.signIn(env.backend, "13900000007", "secret1");
    }

    /** Posts to the stand-in as the signed-in user and returns its whole answer. */
    private JSONObject call(String path, JSONObject body) throws Exception {
        // The token is put into the caller's body object itself; the reply is parsed whatever its
        // errno, so callers check it.
        HttpURLConnection conn = (HttpURLConnection) new URL(env.backend.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.put("token", token).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /**
     * Asks the history for one day and returns that date's entry under data, with its meal arrays
     * and intake_cal; a date missing from the reply throws JSONException.
     */
    private JSONObject day(String date) throws Exception {
        return call("/Meal/historyMeal", new JSONObject().put("date", date).put("count", 1))
                .getJSONObject("data").getJSONObject(date);
    }

    /**
     * The food's own fields are kept, and date, meal and action "add" are added to them; an errno
     * other than 0 fails the test.
     */
    private void store(String date, String meal, String food) throws Exception {
        JSONObject answer = call("/Meal/saveMeal", new JSONObject(food).put("date", date).put("meal", meal).put("action", "add"));
        assertEquals(0, answer.getInt("errno"));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** What a screen started next, checked for its class. */
    private static Intent next(Activity from, Class<?> expected) {
        TestEnv.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The diary page of the given date, once its summary has been shown. */
    private static View page(ACDietWithPager diary, String date) {
        // A one-element array lets the lambda hand the found view out.
        View[] found = new View[1];
        TestEnv.idleUntil(() -> {
            for (Fragment f : diary.getSupportFragmentManager().getFragments()) {
                // A fragment counts only with the wanted nowday and a non-empty budget text, that
                // is once its day has been loaded and shown.
                if (f instanceof FRDiet && date.equals(f.getArguments().getString("nowday")) && f.getView() != null
                        && text(f.getView(), R.id.tv_budget_cal).length() > 0) {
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

    /** The text of each row of a page's meal list: meal titles, and "name cnt+measure cal" for foods. */
    private static String rows(View page) {
        ListView list = page.findViewById(R.id.swipew_listview);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.title);
            // A row with a title view is a meal header and any other row is read as a food; every
            // row ends with '|'.
            out.append(title != null ? title.getText() : text(row, R.id.tv_eat_name) + " " + text(row, R.id.tv_eat_cnt)
                    + " " + text(row, R.id.tv_total_cal)).append('|');
        }
        return out.toString();
    }

    /** Waits until the page shows leftCal as what is left to eat. */
    private static void waitForLeft(ACDietWithPager diary, String date, String leftCal) {
        // The page is looked up again on every poll, so a fragment rebuilt while waiting is still
        // found.
        TestEnv.idleUntil(() -> leftCal.equals(text(page(diary, date), R.id.tv_left_cal)));
        assertEquals(leftCal, text(page(diary, date), R.id.tv_left_cal));
    }

    /**
     * Gets the object the web view exposes to its page under JS_INTERFACE, so send(name, data,
     * callbackId) acts as a call made from the page.
     */
    private static BridgeWebView.NativeSide pageSide(Activity screen) {
        return (BridgeWebView.NativeSide) shadowOf((WebView) screen.findViewById(R.id.webView))
                .getJavascriptInterface(BridgeWebView.JS_INTERFACE);
    }

    /**
     * Confirms whichever dialog was shown last, which in these tests is the food quantity dialog.
     */
    private static void confirmDietDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestEnv.click(dialog.findViewById(R.id.ok_action));
    }

    @Test
    public void theDiaryOpensOnTodayAndPagesBackToAnEarlierDay() throws Exception {
        // 208 kcal today and 232 kcal yesterday, each on its own day and meal.
        store(TODAY, "breakfast", "{\"id\":102,\"name\":\"苹果\",\"cnt\":2,\"food_measure\":\"个\",\"food_cal\":208}");
        store(YESTERDAY, "lunch", "{\"id\":101,\"name\":\"米饭\",\"cnt\":1,\"food_measure\":\"碗\",\"food_cal\":232}");

        ACDietWithPager diary = open(ACDietWithPager.class, new Intent(RuntimeEnvironment.getApplication(), ACDietWithPager.class));
        View today = page(diary, TODAY);
        assertEquals("预算 1800", text(today, R.id.tv_budget_cal));
        // 1800 − 208 = 1592 kcal left.
        assertEquals("1592", text(today, R.id.tv_left_cal));
        // The four meal headers always show, with each food under its meal as name, count with
        // measure, and calories.
        assertEquals("早餐|苹果 2个 208大卡|午餐|晚餐|加餐|", rows(today));
        // Two seconds let the ring's animation reach its value; 208/1800 ≈ 0.1156, and the
        // expected 0.11 is that share with the third decimal onward dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0.11f, ((HoloCircularProgressBar) today.findViewById(R.id.holoCircularProgressBar)).getProgress(), 0.001);
        // There is no later day to page to from today.
        assertEquals(View.GONE, today.findViewById(R.id.ll_right).getVisibility());

        TestEnv.click(today.findViewById(R.id.ll_left));
        View yesterday = page(diary, YESTERDAY);
        // On an earlier day the bar's right text shows, for going back to today.
        assertEquals(View.VISIBLE, diary.findViewById(R.id.title_bar_right_tv).getVisibility());
        // 1800 − 232 = 1568 kcal left.
        assertEquals("1568", text(yesterday, R.id.tv_left_cal));
        assertEquals("早餐|午餐|米饭 1碗 232大卡|晚餐|加餐|", rows(yesterday));
        // The first history request is the one made by paging back, asking for yesterday alone.
        JSONObject asked = new JSONObject(env.backend.received("/Meal/historyMeal").get(0).body);
        assertEquals(YESTERDAY, asked.getString("date"));
        assertEquals(1, asked.getInt("count"));
    }

    @Test
    public void foodsFoundBySearchAndPickedOnThePageAreStoredInTheirMealsAndCounted() throws Exception {
        ACDietWithPager diary = open(ACDietWithPager.class, new Intent(RuntimeEnvironment.getApplication(), ACDietWithPager.class));
        View today = page(diary, TODAY);
        ListView meals = today.findViewById(R.id.swipew_listview);
        // Row 1 of the list is the lunch header, whose add button opens the add screen with meal
        // "lunch".
        TestEnv.click(meals.getAdapter().getView(1, null, meals).findViewById(R.id.tv_add_diet)); // lunch's "add"
        Intent addIntent = next(diary, ACDietFoodAdd.class);
        assertEquals("lunch", addIntent.getStringExtra("meal"));
        ACDietFoodAdd add = open(ACDietFoodAdd.class, addIntent);

        TestEnv.click(add.findViewById(R.id.ll_search));
        ACSearchDiet search = open(ACSearchDiet.class, next(add, ACSearchDiet.class));
        EditText word = search.findViewById(R.id.ed_search);
        word.setText("苹果");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listview);
        // Searching for apple gives two foods; picking the first opens the quantity dialog.
        TestEnv.idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        confirmDietDialog(); // 100 克 of 苹果 at 52 kcal per 100 g
        // 1800 − 52 = 1748 kcal left.
        waitForLeft(diary, TODAY, "1748");
        // The search and add screens both count the one food added.
        assertEquals("1", ((TextView) search.findViewById(R.id.tv_add_series_count)).getText().toString());
        assertEquals("1", ((TextView) add.findViewById(R.id.tv_add_series_count)).getText().toString());

        // the page hands a food to the native side, which asks for the quantity and stores it
        JSONObject egg = new JSONArray(call("/Food/search", new JSONObject().put("key", "鸡蛋")).get("data").toString()).getJSONObject(0);
        pageSide(add).send("showFoodDialog", egg.toString(), "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup units = ShadowDialog.getLatestDialog().findViewById(R.id.unit_parent);
        TestEnv.click(units.getChildAt(1)); // 个 instead of 克: one egg, 72 kcal
        // The second number shows the kcal for the chosen amount.
        assertEquals("72", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.number_second));
        confirmDietDialog();
        // 1748 − 72 = 1676 kcal left, and the stored intake below is 52 + 72 = 124.
        waitForLeft(diary, TODAY, "1676");
        assertEquals("早餐|午餐|苹果 100克 52大卡|鸡蛋 1个 72大卡|晚餐|加餐|", rows(page(diary, TODAY)));
        assertEquals(124, day(TODAY).getInt("intake_cal"));
        assertEquals("2", ((TextView) add.findViewById(R.id.tv_add_series_count)).getText().toString());
    }

    @Test
    public void aHalfPortionFoundBySearchIsStoredAndCountedAsPicked() throws Exception {
        ACDietWithPager diary = open(ACDietWithPager.class, new Intent(RuntimeEnvironment.getApplication(), ACDietWithPager.class));
        ListView meals = page(diary, TODAY).findViewById(R.id.swipew_listview);
        // Row 0 is the breakfast header.
        TestEnv.click(meals.getAdapter().getView(0, null, meals).findViewById(R.id.tv_add_diet)); // breakfast's "add"
        ACDietFoodAdd add = open(ACDietFoodAdd.class, next(diary, ACDietFoodAdd.class));
        TestEnv.click(add.findViewById(R.id.ll_search));
        ACSearchDiet search = open(ACSearchDiet.class, next(add, ACSearchDiet.class));
        EditText word = search.findViewById(R.id.ed_search);
        word.setText("面包");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listview);
        // The bread search gives a single food.
        TestEnv.idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestEnv.click(((ViewGroup) dialog.findViewById(R.id.unit_parent)).getChildAt(1)); // 片, 86 kcal, the wheel on 1.0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the wheel moves to its value 10 ms later
        View wheel = dialog.findViewById(R.id.wheelView);
        long t = SystemClock.uptimeMillis();
        // A drag from x 200 to x 104 moves 96 px to the left, which turns the wheel from 1.0 to
        // 2.5.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 104, 10, 0)); // three steps of 0.5
        assertEquals("2.5", text(dialog.findViewById(android.R.id.content), R.id.number_main));
        // 2.5 slices × 86 kcal = 215 kcal.
        assertEquals("215", text(dialog.findViewById(android.R.id.content), R.id.number_second));
        confirmDietDialog();
        // 1800 − 215 = 1585 kcal left.
        waitForLeft(diary, TODAY, "1585");
        assertEquals("早餐|全麦面包 2.5片 215大卡|午餐|晚餐|加餐|", rows(page(diary, TODAY)));
        assertEquals(215, day(TODAY).getJSONArray("breakfast").getJSONObject(0).getInt("food_cal"));
    }

    @Test
    public void aCustomFoodIsStoredAndShownAndDeletingItRemovesItAtTheServer() throws Exception {
        ACDietWithPager diary = open(ACDietWithPager.class, new Intent(RuntimeEnvironment.getApplication(), ACDietWithPager.class));
        page(diary, TODAY);
        // The add screen is opened directly with the snack meal and today's date, the extras the
        // diary would pass.
        ACDietFoodAdd add = open(ACDietFoodAdd.class, new Intent().putExtra("meal", "snack").putExtra("date", TODAY));
        // The page asks the native side to open the custom food screen; this call needs no data.
        pageSide(add).send("goCustomDietPage", "", "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        ACCustomDiet custom = open(ACCustomDiet.class, next(add, ACCustomDiet.class));

        // Count and calories arrive as strings, as the custom food page sends them.
        pageSide(custom).send("submitCustomDiet", "{\"name\":\"自制沙拉\",\"cnt\":\"1\",\"food_measure\":\"份\",\"food_cal\":\"150\"}", "js_1");
        TestEnv.idleUntil(custom::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // 1800 − 150 = 1650 kcal left.
        waitForLeft(diary, TODAY, "1650");
        View today = page(diary, TODAY);
        assertEquals("早餐|午餐|晚餐|加餐|自制沙拉 1份 150大卡|", rows(today));
        // The custom food had no id of its own, and the backend gave it 50001.
        assertEquals(50001, day(TODAY).getJSONArray("snack").getJSONObject(0).getInt("id"));

        ListView meals = today.findViewById(R.id.swipew_listview);
        // Row 4 is the custom food, after the headers in rows 0 to 3; a long click opens its menu,
        // whose first item deletes.
        meals.getOnItemLongClickListener().onItemLongClick(meals, meals.getAdapter().getView(4, null, meals), 4, 0);
        android.support.v7.app.AlertDialog menu = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView().getAdapter().getView(0, null, menu.getListView()), 0, 0);
        // The delete is the second saveMeal request, after the add.
        TestEnv.idleUntil(() -> env.backend.received("/Meal/saveMeal").size() == 2);
        // With the food gone nothing is eaten, so the whole 1800 is left.
        waitForLeft(diary, TODAY, "1800");
        assertEquals(0, day(TODAY).getJSONArray("snack").length());
    }

    @Test
    public void theFoodDialogOpensTheFoodsDetailPage() {
        ACSearchDiet search = open(ACSearchDiet.class, new Intent().putExtra("meal", "dinner").putExtra("date", TODAY));
        EditText word = search.findViewById(R.id.ed_search);
        word.setText("米饭");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listview);
        TestEnv.idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's detail link opens the food's detail page.
        TestEnv.click(ShadowDialog.getLatestDialog().findViewById(R.id.diet_view_detail));

        ACFoodDetail detail = open(ACFoodDetail.class, next(search, ACFoodDetail.class));
        ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.webView));
        assertEquals("file:///android_asset/diet_detail.html", web.getLastLoadedUrl());
        // The food's JSON reaches the page escaped inside a string, hence food_id\":101 with the
        // backslash.
        assertTrue(web.getLastEvaluatedJavascript().contains("yoyoNativeReady"));
        assertTrue(web.getLastEvaluatedJavascript().contains("food_id\\\":101"));

        // online, the page is told it is not offline, when it asks and when the network changes
        pageSide(detail).send("isOffline", "", "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        // The answer goes back through _response with the callback id and "0", meaning not
        // offline.
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("_response(\"js_1\",\"0\")"));
        // A connectivity broadcast makes the screen push onNetworkChange with offline false to the
        // page.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("onNetworkChange\",\"{\\\"offline\\\":false}"));
    }

    @Test
    public void theSingleScreenDiaryShowsTodayAndStepsToTheDayBefore() throws Exception {
        // 144 kcal today and 135 kcal yesterday: 1800 − 144 = 1656 and 1800 − 135 = 1665.
        store(TODAY, "dinner", "{\"id\":103,\"name\":\"鸡蛋\",\"cnt\":2,\"food_measure\":\"个\",\"food_cal\":144}");
        store(YESTERDAY, "breakfast", "{\"id\":104,\"name\":\"牛奶\",\"cnt\":1,\"food_measure\":\"盒\",\"food_cal\":135}");
        ACDietDetail diary = open(ACDietDetail.class, new Intent());
        // The texts are read through the decor view and polled until the day's summary arrives.
        TestEnv.idleUntil(() -> text(diary.getWindow().getDecorView(), R.id.tv_left_cal).equals("1656"));
        assertEquals("1656", text(diary.getWindow().getDecorView(), R.id.tv_left_cal));

        TestEnv.click(diary.findViewById(R.id.ll_left));
        TestEnv.idleUntil(() -> text(diary.getWindow().getDecorView(), R.id.tv_left_cal).equals("1665"));
        assertEquals("1665", text(diary.getWindow().getDecorView(), R.id.tv_left_cal));
        // the "back to today" button shows and fits in its bar
        assertEquals(View.VISIBLE, diary.addTodayButton.getVisibility());
        // The button must be no taller than the bar that holds it.
        assertTrue(diary.addTodayButton.getHeight() <= ((View) diary.addTodayButton.getParent()).getHeight());
    }

    @Test
    public void theSingleScreenDiaryPagesPastItsFirstWeekForASignedInUser() throws Exception {
        LocalDate weekAgo = LocalDate.now().minusDays(7);
        // The only stored food sits seven days back, beyond the days the first page back reaches.
        store(weekAgo.toString(), "breakfast", "{\"id\":104,\"name\":\"牛奶\",\"cnt\":1,\"food_measure\":\"盒\",\"food_cal\":135}");
        ACDietDetail diary = open(ACDietDetail.class, new Intent());
        // The first load fills diets with PAGE_SIZE days.
        TestEnv.idleUntil(() -> diary.diets.size() == ACDietDetail.PAGE_SIZE);

        for (int back = 1; back <= 7; back++) {
            LocalDate day = LocalDate.now().minusDays(back);
            // The label shows the year and a zero-padded month and day, each followed by its unit
            // character.
            String shown = String.format("%d年%02d月%02d日", day.getYear(), day.getMonthValue(), day.getDayOfMonth());
            TestEnv.click(diary.findViewById(R.id.ll_left));
            TestEnv.idleUntil(() -> shown.equals(text(diary.getWindow().getDecorView(), R.id.tv_date)));
            assertEquals(shown, text(diary.getWindow().getDecorView(), R.id.tv_date));
        }
        // Seven days back the milk is found, so 1800 − 135 = 1665 is left.
        TestEnv.idleUntil(() -> text(diary.getWindow().getDecorView(), R.id.tv_left_cal).equals("1665"));
        assertEquals("1665", text(diary.getWindow().getDecorView(), R.id.tv_left_cal));
        // The second history request, made while paging back, starts six days back.
        JSONObject asked = new JSONObject(env.backend.received("/Meal/historyMeal").get(1).body);
        assertEquals(LocalDate.now().minusDays(6).toString(), asked.getString("date"));
    }

    @Test
    public void aSearchWithoutAHitOrWithoutAWordShowsTheEmptyState() throws Exception {
        ACSearchDiet search = open(ACSearchDiet.class, new Intent().putExtra("meal", "dinner").putExtra("date", TODAY));
        EditText word = search.findViewById(R.id.ed_search);
        // The first word finds nothing and the empty word sends no request, so the wait for
        // exactly one received search holds both times; each time the empty state shows.
        for (String key : new String[]{"披萨", ""}) {
            word.setText(key);
            word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            TestEnv.idleUntil(() -> env.backend.received("/Food/search").size() == 1
                    && search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, search.findViewById(R.id.list_emptys).getVisibility());
        }
        // Only the word that was searched is kept in the history, followed by a comma.
        assertEquals("披萨,", AppConfig2.getSearchHistory());
        assertEquals(1, env.backend.received("/Food/search").size());
    }

    @Test
    public void aSearchWithoutAHitClearsTheFoodsOfTheSearchBefore() {
        ACSearchDiet search = open(ACSearchDiet.class, new Intent().putExtra("meal", "dinner").putExtra("date", TODAY));
        EditText word = search.findViewById(R.id.ed_search);
        ListView found = search.findViewById(R.id.listview);
        word.setText("米饭");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A first search with one hit fills the list.
        TestEnv.idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);

        word.setText("披萨");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestEnv.idleUntil(() -> env.backend.received("/Food/search").size() == 2
                && search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.list_emptys).getVisibility());
        // A search without a hit empties the adapter instead of keeping the previous food.
        assertEquals(0, found.getAdapter().getCount());
    }

    @Test
    public void aCustomFoodWithoutAQuantityIsRefusedBeforeAnyRequest() {
        ACCustomDiet custom = open(ACCustomDiet.class, new Intent().putExtra("meal", "snack").putExtra("date", TODAY));
        // cnt is empty and food_measure is missing.
        pageSide(custom).send("submitCustomDiet", "{\"name\":\"自制沙拉\",\"cnt\":\"\",\"food_cal\":\"150\"}", "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal shows only as a toast: no saveMeal request is sent and the screen stays
        // open.
        assertEquals("数量不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(env.backend.received("/Meal/saveMeal").isEmpty());
        assertFalse(custom.isFinishing());
    }

    @Test
    public void deletingAFoodTheServerNoLongerHoldsShowsItsMessage() throws Exception {
        store(TODAY, "dinner", "{\"id\":106,\"name\":\"鸡胸肉\",\"cnt\":150,\"food_measure\":\"克\",\"food_cal\":199}");
        ACDietWithPager diary = open(ACDietWithPager.class, new Intent(RuntimeEnvironment.getApplication(), ACDietWithPager.class));
        View today = page(diary, TODAY);
        // The stored chicken, with its id, is removed at the backend while the page still shows
        // it.
        JSONObject chicken = day(TODAY).getJSONArray("dinner").getJSONObject(0);
        call("/Meal/saveMeal", chicken.put("date", TODAY).put("meal", "dinner").put("action", "remove"));

        ListView meals = today.findViewById(R.id.swipew_listview);
        // Row 3 is the chicken under the dinner header.
        meals.getOnItemLongClickListener().onItemLongClick(meals, meals.getAdapter().getView(3, null, meals), 3, 0);
        android.support.v7.app.AlertDialog menu = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView().getAdapter().getView(0, null, menu.getListView()), 0, 0);
        // The backend's reply for a food it no longer holds carries the message the toast shows.
        TestEnv.idleUntil(() -> "没有这种食物".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有这种食物", ShadowToast.getTextOfLatestToast());
    }
}
