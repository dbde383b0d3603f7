package com.evvotix.yoyo.module.flashfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;
import android.widget.TextView;

import com.evvotix.yoyo.ACSplash;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;
import com.evvotix.yoyo.module.flashfit.banner.ACBanner;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;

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
}
