package com.evvotix.yoyo.module.plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.a.aj;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.module.diet.DietAddHelper;
import com.evvotix.yoyo.module.plan.event.PlanEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ACFoodAddAndEdite extends BaseACCompat {
    JSONObject foodJson = null;

    private ACFoodAddFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_food_add);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        c();

        // The fragment gets the same food JSON as a string argument under "data" and renders it in
        // onViewCreated.
        fragment = new ACFoodAddFragment();
        Bundle args = new Bundle();
        try {
            foodJson = new JSONObject(getIntent().getStringExtra("json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        args.putString("data", foodJson.toString());
        fragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag is the simple class name; refreshFragment uses the same tag to find the fragment
        // when the field is null.
        transaction.add(R.id.fm_content, fragment, ACFoodAddFragment.class.getSimpleName());
        transaction.commit();

        EventBus.a().a(this);
    }

    public void openSearch(String meal_type) {
        Intent intent = new Intent(this, ACSeriesFoodAdd.class);
        intent.putExtra("meal", meal_type);
        // The whole series JSON is passed on as "nowjson", with series_id and series_index.
        intent.putExtra("nowjson", foodJson.toString());
        startActivity(intent);
    }

    public void editFood(String meal_type, JSONObject object) {
        int food_id = JsonUtil.getInt(object, "id");
        // Ids above 50000 get a message and no editor; 50000 itself still opens the editor.
        if (food_id > 50000) {
            c("该食物为自定义食物\n暂时不能编辑哦!");
        } else {
            DietAddHelper helper = new DietAddHelper(h(), object);

            helper.start(new ConfirmExitListener(this, meal_type));
        }
    }

    public void showDeleteDialog(String meal_type, JSONObject object) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        // The dialog has a single entry, and UploadCallback gets the meal type and the food object
        // to act on.
        builderSingle.setItems(new CharSequence[]{"删除"},
                new UploadCallback(this, meal_type, object));

        builderSingle.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.a().d(this);
    }

    public void postSeriesEvent() {
        try {
            // Does nothing while foodJson is null. A missing series_id or series_index key throws,
            // which is only logged.
            if (foodJson != null) {
                String seriesId = foodJson.getString("series_id");
                int seriesIndex = foodJson.getInt("series_index");
                EventBus.a().e(new PlanEvent(seriesId, seriesIndex));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * greenrobot EventBus delivers onEventMainThread methods on the UI thread, so reloadSeries may
     * touch views.
     */
    @aj
    public void onEventMainThread(PlanEvent event) {
        reloadSeries();
    }

    private void reloadSeries() {
        String _series_id = JsonUtil.getString(foodJson, "series_id");
        int _series_index = JsonUtil.getInt(foodJson, "series_index");
        ApiRequest apiRequest = new ApiRequest(this, new PublishErrorCallback(this, _series_index));
        // The same series_index is given as both the second and third argument.
        apiRequest.loadSeries(_series_id, _series_index, _series_index);

        i();
    }

    public void refreshFragment(JSONObject data) {
        // Null data is ignored, and the current list stays on screen.
        if (data != null) {
            if(fragment == null) {
                FragmentManager fm = getSupportFragmentManager();
                fragment = (ACFoodAddFragment) fm.findFragmentByTag(ACFoodAddFragment.class.getSimpleName());
            }

            try {
                fragment.renderFoods(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
