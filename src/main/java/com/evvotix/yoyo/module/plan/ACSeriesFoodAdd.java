/*
 * Adds foods to one meal of a diet series: a bridged local web page lists foods, and a picked food
 * goes through a quantity dialog before being sent to the server as a series food update. Intent
 * extras give the meal name and a JSON string with series_id and series_index, which the server
 * request, the plan event and the custom-series screen each parse from nowJson. FoodItemEvent
 * posts, such as the one AddFoodCallback makes on success, raise a count badge once per food id
 * and post a PlanEvent. Search results raise the badge by their add_count. The bridge and the
 * EventBus registration last from onCreate to onDestroy.
 */
package com.evvotix.yoyo.module.plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.android.volley.Response;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.diet.DietAddHelper;
import com.evvotix.yoyo.module.diet.DietDialog;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.JsBridgeHelper;
import com.evvotix.yoyo.module.plan.event.FoodItemEvent;
import com.evvotix.yoyo.module.plan.event.PlanEvent;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ACSeriesFoodAdd extends BaseACCompat {

    /**
     * Lets onActivityResult pick out results of the search screen started by onSerarch.
     */
    private static final int SEARCH_REQUEST_CODE = 111;
    @Bind(R.id.webView) protected BridgeWebView mWebView;
    /**
     * Created in onCreate and set to null in onDestroy, which is why updateItemStatus checks it
     * for null.
     */
    private JsBridgeHelper bridge;
    @Bind(R.id.ll_search) LinearLayout ll_search;
    @Bind(R.id.tv_add_series_count) TextView tv_add_series_count;
    @Bind(R.id.title) TextView title;
    private String mealType;
    /**
     * Raw JSON from the nowjson extra, parsed anew at each use; if series_id or series_index is
     * missing, that step stops at the caught JSONException.
     */
    private String nowJson;

    /**
     * Food ids already counted on the badge, so a repeated FoodItemEvent for the same id posts a
     * PlanEvent without raising the count again.
     */
    SparseArray<JSONObject> addedItems = new SparseArray<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_series_food_add);
        // Binding must come before the bridge is built, since JsBridgeHelper takes mWebView.
        ButterKnife.bind(this);
        bridge = new JsBridgeHelper(mWebView,
                "file:///android_asset/diet_list.html");
        initBridge();
        mealType = getIntent().getStringExtra("meal");
        nowJson = getIntent().getStringExtra("nowjson");

        // Pairs with the unregister in onDestroy; it enables onEventMainThread.
        EventBus.getDefault().register(this);

        title.setText(getMealTitle(mealType));
    }

    /**
     * Picks the title by exact match on the meal extra; snack and any other value share the last
     * title, so "supper" gets the same title as "snack".
     */
    public String getMealTitle(String meal) {
        if (meal.equals("breakfast")) {
            return "添加早餐";
        } else if (meal.equals("lunch")) {
            return "添加午餐";
        } else if (meal.equals("dinner")) {
            return "添加晚餐";
        } else if (meal.equals("snack")) {
            return "下午加餐";
        }
        return "下午加餐";
    }

    @OnClick(R.id.ll_search)
    public void onSerarch(View v) {
        // Passes the same meal and series JSON on to the search screen; its answer returns through
        // onActivityResult with SEARCH_REQUEST_CODE.
        Intent it = new Intent(ACSeriesFoodAdd.this, ACSearch.class);

        it.putExtra("meal", mealType);
        it.putExtra("nowjson", nowJson.toString());
        startActivityForResult(it, SEARCH_REQUEST_CODE);
    }

    @OnClick(R.id.iv_bcak)
    public void onBack(View v) {
        finish();
    }

    private void initBridge() {
        bridge.init();
        bridge.registerHandler("showFoodDialog", new ShowFoodDialogListener(this));
        bridge.registerHandler("goCustomDietPage", new CustomDietPageListener(this));
    }

    /**
     * Reached from the page's showFoodDialog call: the page's text is parsed as a food object and
     * DietAddHelper runs with DietAddCallback, whose confirm leads to addFoodItem. Text that is
     * not a JSON object is logged and nothing starts.
     */
    public void submitFoodJson(String foodJson) {
        try {
            DietAddHelper helper = new DietAddHelper(getActivityContext(),
                    new JSONObject(foodJson));
            helper.start(new DietAddCallback(this));
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    @OnClick(R.id.ll_done)
    public void Done(View v) {
            finish();
    }

    /**
     * Reads the current number back from the badge text and adds inc, so text 2 with inc 1 shows
     * 3. A total of zero or less hides the badge but keeps its old text.
     */
    public void updateSeriesCount(int inc) {
        int tmp = Integer.parseInt(tv_add_series_count.getText().toString());
        tmp += inc;
        if (tmp > 0) {
            tv_add_series_count.setVisibility(View.VISIBLE);
            tv_add_series_count.setText("" + tmp);
        } else {
            tv_add_series_count.setVisibility(View.INVISIBLE);
        }
    }

    public void addFoodItem(JSONObject foodItem) {
        try {
            JSONObject nowObject = new JSONObject(nowJson);
            String series_id = nowObject.getString("series_id");
            int series_index = nowObject.getInt("series_index");
            // Stores total calories as per-unit food_cal times cnt, cut to an int: food_cal 52.5
            // with cnt 2 gives 105, and a missing cnt gives 0.
            foodItem.put("food_cal", (int)(JsonHelper.optFloat(foodItem, "food_cal", 0.0F) * JsonHelper.optFloat(foodItem, "cnt", 0)));
            // Sends an add for this meal at the series and index from nowJson; AddFoodCallback
            // handles the server reply.
            new ApiRequest(this, new AddFoodCallback(this,foodItem,series_id,series_index)).updateSeriesFood(series_id, series_index, mealType, "add",
                    foodItem);
            } catch (JSONException e){
                e.printStackTrace();
            }
        }

    /**
     * Tells the page through updateItemstatus that the food with this id was added; it does
     * nothing once onDestroy has cleared the bridge.
     */
    private void updateItemStatus(JSONObject itemJson){
        if (bridge == null) {
            return;
        }
        String id = itemJson.optString("id");
        bridge.callHandler("updateItemstatus", id, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed search result counts; a cancelled one leaves the badge and plan
        // unchanged.
        if (requestCode == SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
            // Uses the search screen's count of added foods and assumes one add when the extra is
            // absent.
            int size = data.getIntExtra("add_count", 1);
            updateSeriesCount(size);
            postSeriesEvent();
        }
        }

    /**
     * Posts a PlanEvent for the series_id and series_index held in nowJson.
     */
    public void postSeriesEvent(){
        try {
            JSONObject nowObject = new JSONObject(nowJson);
            String series_id = nowObject.getString("series_id");
            int series_index = nowObject.getInt("series_index");
            EventBus.getDefault().post(new PlanEvent(series_id, series_index));
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Reached from the page's goCustomDietPage call; the custom-series screen gets the meal plus
     * the series id and index, and nothing starts if nowJson lacks them.
     */
    public void openCustomSeries(){
        Intent it = new Intent(this, ACCustomSeries.class);
        try {
            JSONObject nowObject = new JSONObject(nowJson);
            String series_id = nowObject.getString("series_id");
            int series_index = nowObject.getInt("series_index");
            it.putExtra("meal",mealType);
            it.putExtra("series_id",series_id);
            it.putExtra("series_index",series_index);
            startActivity(it);
        } catch (JSONException e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the registration from onCreate and then releases the bridge; the null bridge makes
        // a late updateItemStatus return early.
        EventBus.getDefault().unregister(this);
        bridge.destroy();
        bridge = null;
    }

    @UiThread
    public void onEventMainThread(FoodItemEvent event) {
        if (event.item == null) {
            return;
        }
        int id = JsonHelper.optInt(event.item, "id");
        if (addedItems.indexOfKey(id) < 0) {
            updateSeriesCount(1);
            addedItems.put(id, event.item);
        }
        postSeriesEvent();
    }

    /** The page's food: the diet dialog asks its quantity. */
    static class ShowFoodDialogListener implements BridgeHandler {
        private final ACSeriesFoodAdd activity;

        ShowFoodDialogListener(ACSeriesFoodAdd activity) {
            this.activity = activity;
        }

        @Override
        public void handler(String data, CallBackFunction function) {
            activity.submitFoodJson(data);
        }
    }

    /**
     * Handles the page's goCustomDietPage call by ignoring its data and opening the custom-series
     * screen.
     */
    static class CustomDietPageListener implements BridgeHandler {
        private final ACSeriesFoodAdd activity;

        CustomDietPageListener(ACSeriesFoodAdd activity) {
            this.activity = activity;
        }

        @Override
        public void handler(String data, CallBackFunction function) {
            activity.openCustomSeries();
        }
    }

    /**
     * Receives the quantity dialog's result: a confirmed food goes on to addFoodItem, and a cancel
     * does nothing.
     */
    static class DietAddCallback implements DietDialog.OnMeasureSelectedListener {
        private final ACSeriesFoodAdd activity;

        DietAddCallback(ACSeriesFoodAdd activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm(JSONObject json) {
            activity.addFoodItem(json);
        }

        @Override
        public void onCancel() {
        }
    }

    /** The food is stored: the badge counts it and the page marks it. */
    static class AddFoodCallback implements Response.Listener<JSONObject> {
        private final ACSeriesFoodAdd activity;
        private final JSONObject foodItem;

        AddFoodCallback(ACSeriesFoodAdd activity, JSONObject foodItem, String seriesId, int seriesIndex) {
            this.activity = activity;
            this.foodItem = foodItem;
        }

        @Override
        public void onResponse(JSONObject response) {
            // updateItemStatus uses the id of the item as it was sent, while the event carries the
            // reply's data object, whose id keys addedItems. Any reply that is not a success is
            // shown as a toast.
            if (JsonHelper.isSuccess(response)) {
                activity.updateItemStatus(foodItem);
                EventBus.getDefault().post(new FoodItemEvent(response.optJSONObject("data")));
            } else {
                activity.showJsonToast(response);
            }
        }
    }
}
