/*
 * Robolectric tests of the fitness program screens: the banner gallery, the meal pager, the
 * per-meal score card and the day-paged program activity. Where a screen calls the TestEnv
 * backend, the test signs in first. Each test then builds activities from intents carrying the
 * extras the screen reads, and waits on the main looper until asynchronous loads have filled the
 * views. The meal card is observed through a recorder registered on the default EventBus. The
 * program tests check both the views and the requests the backend received, and one test clears a
 * backend refusal mid-test to exercise the retry path.
 */
package com.evvotix.yoyo.module.flashfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;
import android.widget.TextView;

import com.evvotix.yoyo.ACSplash;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.module.flashfit.banner.ACBanner;
import com.evvotix.yoyo.module.flashfit.events.FlashEvent;
import com.evvotix.yoyo.module.flashfit.fragment.FRFlashFit;
import com.evvotix.yoyo.module.flashfit.fragment.FRSlimMealDetail;
import com.evvotix.yoyo.module.flashfit.fragment.FlashFitMealFragment;
import com.evvotix.yoyo.module.flashfit.fragment.FlashFitMealState;
import com.evvotix.yoyo.module.flashfit.fragment.MainFragmentTransactionEvent;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashFitTest {

    /**
     * A new TestEnv per test, since JUnit makes a new test instance each time; its backend serves
     * the calls below and records what it received.
     */
    @Rule
    public TestEnv env = new TestEnv();

    @Test
    public void theBannerGalleryShowsTheConfigsBannersAndOpensTheTappedOnesPage() throws Exception {
        // The splash loads the API config that later screens need; the wait ends once that config
        // is non-empty.
        Robolectric.buildActivity(ACSplash.class).setup();
        TestEnv.idleUntil(() -> AppState.getApiConfig().length() > 0);
        TestEnv.signIn(env.backend, "13800000018", "secret18");

        ACBanner banner = Robolectric.buildActivity(ACBanner.class).setup().get();
        Gallery gallery = (Gallery) banner.findViewById(R.id.gallery);
        // The served config holds two banners.
        assertEquals(2, gallery.getAdapter().getCount());

        // Position 1 is an outside link and starts an ACTION_VIEW intent on its page URL.
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        Intent outside = shadowOf(banner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertTrue(outside.getDataString().endsWith("/static/diet_week.html"));

        // Position 0 opens in the app: ACLuckGift gets the banner's title and url, and the banner
        // screen finishes.
        gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
        Intent inside = shadowOf(banner).getNextStartedActivity();
        assertEquals(ACLuckGift.class.getName(), inside.getComponent().getClassName());
        assertEquals("夏日燃脂跑", inside.getStringExtra("title"));
        assertTrue(inside.getStringExtra("url").endsWith("/static/summer_run.html"));
        assertTrue(banner.isFinishing());
    }

    @Test
    public void theMealPagerShowsEachMealOfItsMeal() throws Exception {
        JSONArray meals = new JSONArray()
                .put(new JSONObject().put("name", "燕麦粥").put("measure", "1碗").put("protein", "5克")
                        .put("fats", "2克").put("coh", "30克").put("info", "早上吃"))
                .put(new JSONObject().put("name", "鸡胸肉").put("measure", "100克").put("protein", "23克")
                        .put("fats", "1克").put("coh", "0克").put("info", "少油"));
        // meal_info is the meals array as a JSON string; slim_meal selects the meal, lunch here,
        // and that choice sets the screen title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACSlimMealDetail.class)
                .putExtra("meal_info", meals.toString()).putExtra("slim_meal", "lunch");
        ACSlimMealDetail detail = Robolectric.buildActivity(ACSlimMealDetail.class, intent).setup().get();

        assertEquals("午餐", detail.getTitle().toString());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPage);
        // One page per array entry, so two meals give two pages.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        TestEnv.idleUntil(() -> false);
        // After moving to item 1, the last child is read as that page; its name must be the second
        // meal's.
        TextView name = (TextView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.tv_meal_name);
        assertEquals("鸡胸肉", name.getText().toString());
    }

    /** Keeps what the meal card posts on the event bus. */
    public static class Posted {
        /**
         * Events are kept in arrival order, so index 0 is the first one posted after register.
         */
        public final List<Object> events = new ArrayList<>();

        /**
         * EventBus routes each post to the public onEvent whose parameter type matches the event's
         * type.
         */
        public void onEvent(FlashEvent event) {
            events.add(event);
        }

        public void onEvent(MainFragmentTransactionEvent event) {
            events.add(event);
        }
    }

    private static FlashFitMealFragment mealCard(FlashFitMealState state, String score, JSONArray meals) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Arguments are the stored score, the meal key, the state (NOW for today, OLD for a past
        // day) and the meals as a JSON string.
        FlashFitMealFragment card = FlashFitMealFragment.newInstance(score, "lunch", state, meals.toString());
        // commitNow makes getView non-null by the time the card is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        return card;
    }

    @Test
    public void todaysMealCardPostsTheChosenFollowScoreAndOpensAMealsDetail() throws Exception {
        JSONArray meals = new JSONArray()
                .put(new JSONObject().put("name", "糙米饭").put("measure", "半碗").put("thumb", ""))
                .put(new JSONObject().put("name", "西兰花").put("measure", "1份").put("thumb", ""));
        FlashFitMealFragment card = mealCard(FlashFitMealState.NOW, "less", meals);
        Posted posted = new Posted();
        // Registered after the card is built, so only events from the clicks below are recorded.
        EventBus.getDefault().register(posted);
        try {
            LinearLayout items = (LinearLayout) card.getView().findViewById(R.id.ll_slim_content);
            assertEquals(2, items.getChildCount());
            assertEquals("西兰花", ((TextView) items.getChildAt(1).findViewById(R.id.tv_meal_name)).getText().toString());
            TextView perfect = (TextView) card.getView().findViewById(R.id.tv_perfect);
            // Index 1 of getCompoundDrawables is the top drawable; it starts gray although the
            // stored score is less.
            assertEquals(R.drawable.active_meal_gray, shadowOf(perfect.getCompoundDrawables()[1]).getCreatedFromResId());

            // Tapping perfect posts a FlashEvent with type 0, the meal key as sportId and perfect
            // as the record, and swaps the icon to the perfect one.
            TestEnv.click(perfect);
            FlashEvent score = (FlashEvent) posted.events.get(0);
            assertEquals(0, score.type);
            assertEquals("lunch", score.sportId);
            assertEquals("perfect", score.sportRecord);
            assertEquals(R.drawable.active_meal_perfect, shadowOf(perfect.getCompoundDrawables()[1]).getCreatedFromResId());

            // Tapping the first meal's image posts a transaction event whose FRSlimMealDetail
            // holds that meal's JSON under data.
            TestEnv.click(items.getChildAt(0).findViewById(R.id.iv_meal));
            MainFragmentTransactionEvent open = (MainFragmentTransactionEvent) posted.events.get(1);
            assertTrue(open.fragment instanceof FRSlimMealDetail);
            assertEquals("糙米饭", new JSONObject(open.fragment.getArguments().getString("data")).getString("name"));
        } finally {
            // Unregistered in finally, so the default bus holds no recorder after the test.
            EventBus.getDefault().unregister(posted);
        }
    }

    @Test
    public void aPastMealCardShowsItsFollowScoreAndTakesNoOther() {
        // A past card with score more shows the matching info text, and both score buttons are
        // disabled.
        FlashFitMealFragment card = mealCard(FlashFitMealState.OLD, "more", new JSONArray());
        TextView info = (TextView) card.getView().findViewById(R.id.tv_info);
        assertEquals("吃的太多了", info.getText().toString());
        assertTrue(!card.getView().findViewById(R.id.tv_less).isEnabled());
        assertTrue(!card.getView().findViewById(R.id.tv_perfect).isEnabled());
    }

    private static ACFlashFit openProgram(Intent extras) {
        // Defaults to hero 40 over three days; putExtras runs last, so callers add today_index or
        // history extras and can override these.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACFlashFit.class).putExtra("hero_id", "40")
                .putExtra("max_day", 3).putExtras(extras);
        return Robolectric.buildActivity(ACFlashFit.class, intent).setup().get();
    }

    /** The page of day slimIndex, or null. */
    private static FRFlashFit page(ACFlashFit program, int slimIndex) {
        // Scans the added fragments on each call, so it sees pages created after the activity was
        // built; it gives null until the pager has made that day.
        for (Fragment f : program.getSupportFragmentManager().getFragments()) {
            if (f instanceof FRFlashFit && ((FRFlashFit) f).flashInfo.getSlimIndex() == slimIndex) return (FRFlashFit) f;
        }
        return null;
    }

    /** The page of day slimIndex once it has shown its day's sports. */
    private static FRFlashFit dayPage(ACFlashFit program, int slimIndex) {
        // Calls page repeatedly until the page exists, has a view and its sport list has at least
        // one row, that is, until the day's load has answered.
        TestEnv.idleUntil(() -> page(program, slimIndex) != null && page(program, slimIndex).getView() != null
                && ((ViewGroup) page(program, slimIndex).getView().findViewById(R.id.ll_flashfit_content)).getChildCount() > 0);
        return page(program, slimIndex);
    }

    private static String sportStatus(FRFlashFit page) {
        // First sport row; the name check fails at once if the day loaded something else.
        View sport = ((ViewGroup) page.getView().findViewById(R.id.ll_flashfit_content)).getChildAt(0);
        assertEquals("室内跑", ((TextView) sport.findViewById(R.id.tv_eat_name)).getText().toString());
        return ((TextView) sport.findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void theProgramOpensOnTodaysMealsAndSportsAndPagesToAnEarlierDayOfTheHistory() throws Exception {
        TestEnv.signIn(env.backend, "13800000028", "secret28");
        ACFlashFit program = openProgram(new Intent().putExtra("today_index", 1));
        FRFlashFit today = dayPage(program, 1);
        // today_index 1 with max_day 3 gives 1/3.
        assertEquals("1/3天", ((TextView) program.findViewById(R.id.tv_current_day)).getText().toString());
        TestEnv.idleUntil(() -> ((TextView) program.findViewById(R.id.tv_name)).length() > 0); // the program info answers apart
        assertEquals("五天轻盈计划", ((TextView) program.findViewById(R.id.tv_name)).getText().toString());
        TabLayout meals = (TabLayout) today.getView().findViewById(R.id.tab_layout_flash_fit);
        // Three meal tabs, with lunch at index 1.
        assertEquals(3, meals.getTabCount());
        assertEquals("午餐", meals.getTabAt(1).getText().toString());
        assertEquals("开始", sportStatus(today));

        // A history run opened on day 2 of history 1; lv_left steps back one day, to pager item 0,
        // which shows day 1.
        ACFlashFit history = openProgram(new Intent().putExtra("history", 1).putExtra("history_id", 1).putExtra("today_index", 2));
        assertEquals("2/3天", ((TextView) history.findViewById(R.id.tv_current_day)).getText().toString());
        TestEnv.click(history.findViewById(R.id.lv_left));
        assertEquals(0, ((ViewPager) history.findViewById(R.id.viewPage)).getCurrentItem());
        assertEquals("1/3天", ((TextView) history.findViewById(R.id.tv_current_day)).getText().toString());
        assertEquals("未完成", sportStatus(dayPage(history, 1)));
        // The earlier day was fetched from history: a request with history_id 1 and from_index 1
        // must have arrived.
        assertTrue(env.backend.received("/FlashFit/loadHistoryFlashFit").stream()
                .anyMatch(r -> String.valueOf(r.body.get("history_id")).equals("1") && String.valueOf(r.body.get("from_index")).equals("1")));
    }

    @Test
    public void aSportMarkedDoneIsSavedAndTheDayShowsItDone() throws Exception {
        TestEnv.signIn(env.backend, "13800000029", "secret29");
        ACFlashFit program = openProgram(new Intent().putExtra("today_index", 1));
        FRFlashFit today = dayPage(program, 1);

        // After this post, the first sport shows done, the score reads 1 and saveSport is sent
        // with sport_record 2.
        EventBus.getDefault().post(new FlashEvent("s1", "2"));
        TestEnv.idleUntil(() -> sportStatus(today).equals("已完成"));
        assertEquals("已完成", sportStatus(today));
        assertEquals("1", ((TextView) program.findViewById(R.id.tvslim_score)).getText().toString());
        assertEquals("2", String.valueOf(env.backend.received("/FlashFit/saveSport").get(0).body.get("sport_record")));
    }

    @Test
    public void aRefusedDayShowsTheRetryAndTheRetryLoadsIt() throws Exception {
        TestEnv.signIn(env.backend, "13800000030", "secret30");
        // Every loadFlashFit call is refused with code 32 until clearRefusals, so the first load
        // of day 1 fails.
        env.backend.refuse("/FlashFit/loadFlashFit", 32, "没有这一天");
        ACFlashFit program = openProgram(new Intent().putExtra("today_index", 1));
        // page is used, not dayPage, because a refused day never fills its sport list and dayPage
        // would keep waiting.
        FRFlashFit today = page(program, 1);
        View retry = today.getView().findViewById(R.id.tv_loading_error);
        TestEnv.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Cleared before the tap so that the retry's request succeeds.
        env.backend.clearRefusals();
        TestEnv.click(retry);
        assertEquals("开始", sportStatus(dayPage(program, 1)));
        // After a successful retry the loading layout is hidden.
        assertEquals(View.GONE, today.getView().findViewById(R.id.loading_layout).getVisibility());
    }
}
