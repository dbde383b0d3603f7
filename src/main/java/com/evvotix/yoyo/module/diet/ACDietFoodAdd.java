/*
 * Lets the user add several foods to one meal of one day. A local food-list page runs in a bridged
 * web view, and tapping an item opens a DietDialog whose confirmed portion is saved through
 * ApiClient. Each successful save marks the item in the page, posts a DietChangeEvent and may bump
 * a counter badge. addedFoods, keyed by food id, makes each id raise the badge only once,
 * including foods saved in ACCustomDiet that arrive as CustomDietAddedEvent. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.evvotix.yoyo.module.diet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.diet.event.CustomDietAddedEvent;
import com.evvotix.yoyo.module.diet.event.DietChangeEvent;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加食物，拼成一系列。
 */
public class ACDietFoodAdd extends BaseACCompat {

    @Bind(R.id.webView)
    protected BridgeWebView mWebView;
    @Bind(R.id.ll_search) LinearLayout ll_search;
    @Bind(R.id.tv_add_series_count) TextView tv_add_series_count;
    @Bind(R.id.title) TextView title;

    private HybridWebView webHelper;

    private String meal;

    private String date;

    /**
     * Maps the food's "id" to the food added on this screen. It is used only to decide whether the
     * badge count should rise.
     */
    private SparseArray<JSONObject> addedFoods = new SparseArray<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_series_food_add);
        ButterKnife.bind(this);
        // 此处只针对添加的对象
        EventBus.getDefault().register(this);
        webHelper = new HybridWebView(mWebView, "file:///android_asset/diet_list.html");
        registerHandlers();

        date = getIntent().getStringExtra("date");
        meal =getIntent().getStringExtra("meal");
        // A missing date or meal closes the screen at once. This also keeps getMealTitle from
        // being called with a null meal.
        if(TextUtils.isEmpty(date) || TextUtils.isEmpty(meal) ){
            finish();
        }else{
            meal =getIntent().getStringExtra("meal");
            title.setText(getMealTitle(meal));
        }
    }

    public String getMealTitle(String meal){
        // "snack" and any unrecognised meal key both give the snack title.
        return meal.equals("breakfast") ? "添加早餐" : meal.equals("lunch") ? "添加午餐" : meal.equals("dinner") ? "添加晚餐" : meal.equals("snack") ? "添加加餐" : "添加加餐";
    }

    @OnClick(R.id.ll_search)
    public void onSerarch(View view){
        Intent searchActivity = new Intent(ACDietFoodAdd.this, ACSearchDiet.class);
        searchActivity.putExtra(ACSearchDiet.EXTRA_MEAL,meal);
        searchActivity.putExtra(ACSearchDiet.EXTRA_DATE,date);
        searchActivity.putExtra(ACSearchDiet.EXTRA_TITLE,title.getText());
        // An empty badge text counts as 0, and ACSearchDiet receives that number.
        int num = !TextUtils.isEmpty(tv_add_series_count.getText()) ?Integer.parseInt(tv_add_series_count.getText().toString()) :0;
        searchActivity.putExtra(ACSearchDiet.EXTRA_NUM, num);

        startActivity(searchActivity);
    }
    @OnClick(R.id.ll_back)
    public void onBack(View view){
        finish();
    }

    private void registerHandlers() {
        webHelper.sendNativeReadyDefault();

        webHelper.registerHandler("showFoodDialog", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Non-empty data opens the portion dialog without replying; only empty data gets
                // the flag -1 reply.
                if(data.length() > 0){
                    openFoodDialog(data);
                }else{
                    function.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });

        webHelper.registerHandler("goCustomDietPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                openCustomDietPage();
            }
        });
    }

    public void openFoodDialog(String data) {
        try {
            // If the data is not valid JSON, the exception is logged, no dialog appears and the
            // page gets no reply.
            DietDialog dlg = new DietDialog(getActivityContext(), new JSONObject(data));

            dlg.show(new DietDialog.OnMeasureSelectedListener() {
                @Override
                public void onConfirm(JSONObject food) {
                    addFood(food);
                }

                @Override
                public void onCancel() {

                }
            });
        }catch (JSONException e){
            Logger.logException(e);
        }
    }

    @OnClick(R.id.done)
    public void Done(View view){
        finish();
    }

    /**
     * Reads the current number from the badge text. For example, "2" with delta 1 shows "3". A
     * result of 0 or less hides the badge and leaves its text unchanged.
     */
    public void updateAddedCount(int delta){
        int count = Integer.parseInt(tv_add_series_count.getText().toString());

        count = count + delta;

        if(count > 0){
            tv_add_series_count.setVisibility(View.VISIBLE);
            tv_add_series_count.setText("" + count);
        }else{
            tv_add_series_count.setVisibility(View.INVISIBLE);
        }

    }

    public void addFood(final JSONObject food) {

        // 计算输入食物热量
        float cal = JsonHelper.optFloat(food, "food_cal",0) * JsonHelper.optFloat(food, "cnt", 0);

        try {
            food.put("food_cal",(int)cal);

            ApiClient client = new ApiClient(this, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleAddResponse((JSONObject) response);
                }

                public void handleAddResponse(JSONObject resultJson) {

                    if (JsonHelper.isSuccess(resultJson)) {
                        updateItemStatus(food);

                        int foodId = JsonHelper.optInt(food, "id");
                        // Re-adding an already counted id saves it again but does not raise the
                        // badge.
                        if(addedFoods.indexOfKey(foodId) < 0) {
                            updateAddedCount(1);
                            addedFoods.put(foodId,food);
                        }

                        // Posted on every successful save, repeats included, so listeners refresh
                        // the date each time.
                        EventBus.getDefault().post(new DietChangeEvent(date));
                    }
                    else{
                        // On failure, the badge, addedFoods and the page item all stay unchanged.
                        showJsonToast(resultJson);
                    };
                };
            });

            client.saveMealWithAction(date, meal, "add", food);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void updateItemStatus(JSONObject food) {
        // A food without "id" sends an empty string to the page.
        String foodId = "";

        if (food != null && food.has("id")) {
            foodId = food.optString("id");
        }

        if (webHelper != null) {
            // The null callback means any reply from the page is ignored.
            webHelper.callHandler("updateItemstatus", foodId, null);
        }
    }

    public void openCustomDietPage(){
        Intent intent = new Intent(this, ACCustomDiet.class)
                .putExtra("date", date)
                .putExtra("meal", meal);
        startActivity(intent);

        // Tracked after the custom-food screen is launched. Its result comes back only through
        // CustomDietAddedEvent.
        trackEvent("yinshi_tianjia_zidingyi");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        webHelper.destroy();
        webHelper = null;
    }

    @UiThread
    public void onEventMainThread(CustomDietAddedEvent event){

        if(event.food != null) {
            int foodId = JsonHelper.optInt(event.food, "id");
            if(addedFoods.indexOfKey(foodId) < 0) {
                updateAddedCount(1);
                addedFoods.put(foodId,event.food);
            }
        }

        EventBus.getDefault().post(new DietChangeEvent(date));
    }
}
