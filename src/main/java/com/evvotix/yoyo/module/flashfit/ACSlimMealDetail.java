/*
 * Shows one meal slot's items as swipeable pages. The meal_info extra is parsed as a JSON array,
 * and SilmMealAdapter turns each element into an FRSlimMealDetail page. The slim_meal extra picks
 * the title through getMealTitle, and the pos extra picks the first page shown. The activity
 * registers itself as the pager's page listener, but all three listener callbacks are empty.
 */
package com.evvotix.yoyo.module.flashfit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.module.flashfit.fragment.FRSlimMealDetail;

import org.json.JSONArray;
import org.json.JSONException;

public class ACSlimMealDetail extends BaseACCompat implements ViewPager.OnPageChangeListener {
    @Bind(R.id.viewPage)
    ViewPager viewPage;

    JSONArray meals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acslim_meal_detail);
        // ButterKnife.bind must come after setContentView, so that viewPage can be found in the
        // inflated layout.
        ButterKnife.bind(this);
        initTitleBar();
        // pos defaults to 0, the first page, when the extra is absent.
        int pos = getIntent().getIntExtra("pos", 0);
        String info = getIntent().getStringExtra("meal_info");
        String mealName = getIntent().getStringExtra("slim_meal");

        // 设置标题
        setTitle(getMealTitle(mealName));

        try {
            meals = new JSONArray(info);
            // An empty array closes the activity and returns before the page listener and the
            // start page are set.
            if (meals == null || meals.length() < 1) {
                finish();
                return;
            }
            SilmMealAdapter adapter = new SilmMealAdapter(getSupportFragmentManager(), meals);
            viewPage.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewPage.addOnPageChangeListener(this);
        viewPage.setCurrentItem(pos);
        onPageSelected(pos);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Gives one page per array element, so an array of 3 meals gives 3 pages. As a
     * FragmentStatePagerAdapter it may call getItem again for a page whose fragment was destroyed,
     * so getItem builds a new fragment on every call.
     */
    public class SilmMealAdapter extends FragmentStatePagerAdapter {
        JSONArray meals = null;

        public SilmMealAdapter(FragmentManager fm, JSONArray meals) {
            super(fm);
            this.meals = meals;
        }

        @Override
        public Fragment getItem(int position) {
            FRSlimMealDetail frSlimMealDetail;
            try {
                // Each element is passed to the page as its JSON text. If an element cannot be
                // read, the page gets an empty string instead.
                frSlimMealDetail = FRSlimMealDetail.newInstance(meals.get(position).toString());
            } catch (JSONException e) {
                e.printStackTrace();
                frSlimMealDetail = FRSlimMealDetail.newInstance("");
            }
            return frSlimMealDetail;
        }

        @Override
        public int getCount() {
            return meals.length();
        }
    }

    /**
     * Maps the six known slot keys to display labels; for example, lunch_snack gives 午餐加餐. Any
     * other key gives an empty title.
     */
    public String getMealTitle(String mealName) {
        String title = "";
        if (mealName.equals("breakfast"))
            title = "早餐";
        else if (mealName.equals("breakfast_snack"))
            title = "早餐加餐";
        else if (mealName.equals("lunch"))
            title = "午餐";
        else if (mealName.equals("lunch_snack"))
            title = "午餐加餐";
        else if (mealName.equals("dinner"))
            title = "晚餐";
        else if (mealName.equals("sports"))
            title = "运动";
        return title;
    }
}
