package com.evvotix.yoyo.module.flashfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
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

    @Rule
    public TestEnv env = new TestEnv();

    @Test
    public void theBannerGalleryShowsTheConfigsBannersAndOpensTheTappedOnesPage() throws Exception {
        Robolectric.buildActivity(ACSplash.class).setup();
        TestEnv.idleUntil(() -> AppState.getApiConfig().length() > 0);
        TestEnv.signIn(env.backend, "13800000018", "secret18");

        ACBanner banner = Robolectric.buildActivity(ACBanner.class).setup().get();
        Gallery gallery = (Gallery) banner.findViewById(R.id.gallery);
        assertEquals(2, gallery.getAdapter().getCount());

        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        Intent outside = shadowOf(banner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertTrue(outside.getDataString().endsWith("/static/diet_week.html"));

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACSlimMealDetail.class)
                .putExtra("meal_info", meals.toString()).putExtra("slim_meal", "lunch");
        ACSlimMealDetail detail = Robolectric.buildActivity(ACSlimMealDetail.class, intent).setup().get();

        assertEquals("午餐", detail.getTitle().toString());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPage);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        TestEnv.idleUntil(() -> false);
        TextView name = (TextView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.tv_meal_name);
        assertEquals("鸡胸肉", name.getText().toString());
    }

    /** Keeps what the meal card posts on the event bus. */
    public static class Posted {
        public final List<Object> events = new ArrayList<>();

        public void onEvent(FlashEvent event) {
            events.add(event);
        }

        public void onEvent(MainFragmentTransactionEvent event) {
            events.add(event);
        }
    }

    private static FlashFitMealFragment mealCard(FlashFitMealState state, String score, JSONArray meals) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FlashFitMealFragment card = FlashFitMealFragment.newInstance(score, "lunch", state, meals.toString());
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
        EventBus.getDefault().register(posted);
        try {
            LinearLayout items = (LinearLayout) card.getView().findViewById(R.id.ll_slim_content);
            assertEquals(2, items.getChildCount());
            assertEquals("西兰花", ((TextView) items.getChildAt(1).findViewById(R.id.tv_meal_name)).getText().toString());
            TextView perfect = (TextView) card.getView().findViewById(R.id.tv_perfect);
            assertEquals(R.drawable.active_meal_gray, shadowOf(perfect.getCompoundDrawables()[1]).getCreatedFromResId());

            TestEnv.click(perfect);
            FlashEvent score = (FlashEvent) posted.events.get(0);
            assertEquals(0, score.type);
            assertEquals("lunch", score.sportId);
            assertEquals("perfect", score.sportRecord);
            assertEquals(R.drawable.active_meal_perfect, shadowOf(perfect.getCompoundDrawables()[1]).getCreatedFromResId());

            TestEnv.click(items.getChildAt(0).findViewById(R.id.iv_meal));
            MainFragmentTransactionEvent open = (MainFragmentTransactionEvent) posted.events.get(1);
            assertTrue(open.fragment instanceof FRSlimMealDetail);
            assertEquals("糙米饭", new JSONObject(open.fragment.getArguments().getString("data")).getString("name"));
        } finally {
            EventBus.getDefault().unregister(posted);
        }
    }

    @Test
    public void aPastMealCardShowsItsFollowScoreAndTakesNoOther() {
        FlashFitMealFragment card = mealCard(FlashFitMealState.OLD, "more", new JSONArray());
        TextView info = (TextView) card.getView().findViewById(R.id.tv_info);
        assertEquals("吃的太多了", info.getText().toString());
        assertTrue(!card.getView().findViewById(R.id.tv_less).isEnabled());
        assertTrue(!card.getView().findViewById(R.id.tv_perfect).isEnabled());
    }
}
