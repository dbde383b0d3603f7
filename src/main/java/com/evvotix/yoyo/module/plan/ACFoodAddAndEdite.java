/*
 * Shows and edits the foods of one plan day, grouped by meal. The day's JSON arrives as the "json"
 * intent extra, is kept in foodJson and is handed to an ACFoodAddFragment, which draws it and
 * calls back into openSearch, editFood and showDeleteDialog. Edits and deletes go through
 * modifyFood, and a successful reply posts a PlanEvent. This activity also receives that event on
 * the main thread, reloads the day with loadSeries and redraws the fragment from the reply.
 * EventBus registration happens in onCreate and is undone in onDestroy.
 */
package com.evvotix.yoyo.module.plan;

import android.content.Intent;
import android.os.Bundle;
import android.content.DialogInterface;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.android.volley.Response;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.diet.DietAddHelper;
import com.evvotix.yoyo.module.diet.DietDialog;
import com.evvotix.yoyo.module.plan.event.PlanEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ACFoodAddAndEdite extends BaseACCompat {
    /**
     * Holds the day as received at start. It supplies series_id and series_index for every request
     * and is passed on to the search screen; later reloads redraw the fragment but do not replace
     * it.
     */
    JSONObject foodJson = null;

    /**
     * Built in onCreate, then replaced by the fragment manager's existing instance when the
     * activity is re-created.
     */
    private ACFoodAddFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_food_add);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        initTitleBar();

        fragment = new ACFoodAddFragment();
        Bundle args = new Bundle();
        try {
            foodJson = new JSONObject(getIntent().getStringExtra("json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fragment receives the day as a string argument and parses it itself when its view is
        // created.
        args.putString("data", foodJson.toString());
        fragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        // After a re-creation the manager already holds the fragment under its class name. Reusing
        // that instance avoids adding a second copy, and the freshly built fragment with its
        // arguments is discarded.
        ACFoodAddFragment restored = (ACFoodAddFragment) fm.findFragmentByTag(ACFoodAddFragment.class.getSimpleName());
        if (restored != null) {
            fragment = restored;
        } else {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fm_content, fragment, ACFoodAddFragment.class.getSimpleName());
            transaction.commit();
        }

        // Registered here so that onEventMainThread runs for PlanEvents posted by this activity
        // and by other screens, such as the course list.
        EventBus.getDefault().register(this);
    }

    /**
     * Opens the search screen for one meal and passes the day's JSON, from which the search reads
     * series_id and series_index.
     */
    public void openSearch(String meal_type) {
        Intent intent = new Intent(this, ACSeriesFoodAdd.class);
        intent.putExtra("meal", meal_type);
        intent.putExtra("nowjson", foodJson.toString());
        startActivity(intent);
    }

    public void editFood(String meal_type, JSONObject object) {
        // Foods with an id above 50000 only get a toast. All others open the diet dialog, and its
        // confirm stores the edited food with the action "edit".
        int food_id = JsonHelper.optInt(object, "id");
        if (food_id > 50000) {
            showToastMessage("该食物为自定义食物\n暂时不能编辑哦!");
        } else {
            DietAddHelper helper = new DietAddHelper(getActivityContext(), object);

            helper.start(new ConfirmExitListener(this, meal_type));
        }
    }

    /**
     * The list has one entry, and UploadCallback ignores which entry was chosen, so any click
     * deletes.
     */
    public void showDeleteDialog(String meal_type, JSONObject object) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setItems(new CharSequence[]{"删除"},
                new UploadCallback(this, meal_type, object));

        builderSingle.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tells listeners, this activity among them, that the day changed. Nothing is posted when
     * foodJson is null, and a missing series_id or series_index key skips the post through the
     * caught JSONException.
     */
    public void postSeriesEvent() {
        try {
            if (foodJson != null) {
                String seriesId = foodJson.getString("series_id");
                int seriesIndex = foodJson.getInt("series_index");
                EventBus.getDefault().post(new PlanEvent(seriesId, seriesIndex));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread, so the reload and the
     * redraw start on the UI thread.
     */
    @UiThread
    public void onEventMainThread(PlanEvent event) {
        reloadSeries();
    }

    /**
     * Reloads one day by asking loadSeries for the range from the day's index to itself;
     * PublishErrorCallback handles the reply.
     */
    private void reloadSeries() {
        String _series_id = JsonHelper.optString(foodJson, "series_id");
        int _series_index = JsonHelper.optInt(foodJson, "series_index");
        ApiRequest apiRequest = new ApiRequest(this, new PublishErrorCallback(this, _series_index));
        apiRequest.loadSeries(_series_id, _series_index, _series_index);

        // Hides the indicator that modifyFood showed. This runs as soon as the reload is queued,
        // before its reply arrives.
        dismissAllLoading();
    }

    /**
     * A null day, as when the reply has no entry for the index, leaves the list unchanged. If the
     * field is null, the fragment is looked up by its tag first.
     */
    public void refreshFragment(JSONObject data) {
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

    /** Stores a food of this day's meal (action "edit" or "delete"); the plan screens reload the day. */
    void modifyFood(String mealType, String action, JSONObject food) {
        ApiRequest apiRequest = new ApiRequest(this, new FoodSavedListener(this));
        apiRequest.modifySeriesFood(JsonHelper.optString(foodJson, "series_id"),
                JsonHelper.optInt(foodJson, "series_index"), mealType, action, food);
        showLoading();
    }

    static class FoodSavedListener implements Response.Listener<JSONObject> {
        private final ACFoodAddAndEdite activity;

        FoodSavedListener(ACFoodAddAndEdite activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Success does not redraw here. The PlanEvent posted by postSeriesEvent comes back
            // through onEventMainThread, which reloads the day.
            if (JsonHelper.isSuccess(response)) {
                activity.postSeriesEvent();
            } else {
                activity.showJsonToast(response);
            }
        }
    }

    /** The quantity chosen in the diet dialog: the food is stored with it. */
    static class ConfirmExitListener implements DietDialog.OnMeasureSelectedListener {
        private final ACFoodAddAndEdite activity;
        private final String mealType;

        ConfirmExitListener(ACFoodAddAndEdite activity, String mealType) {
            this.activity = activity;
            this.mealType = mealType;
        }

        @Override
        public void onConfirm(JSONObject json) {
            try {
                // The dialog gives the calories of one unit; the plan stores those of the quantity.
                json.put("food_cal", (int) (JsonHelper.optFloat(json, "food_cal", 0) * JsonHelper.optFloat(json, "cnt", 0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog's JSON, with food_cal now the total for the quantity, is stored as an
            // edit of this meal.
            activity.modifyFood(mealType, "edit", json);
        }

        @Override
        public void onCancel() {
        }
    }

    /** The long-press menu's only entry deletes the food. */
    static class UploadCallback implements DialogInterface.OnClickListener {
        private final ACFoodAddAndEdite activity;
        private final String mealType;
        private final JSONObject food;

        UploadCallback(ACFoodAddAndEdite activity, String mealType, JSONObject food) {
            this.activity = activity;
            this.mealType = mealType;
            this.food = food;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.modifyFood(mealType, "delete", food);
        }
    }

    /** The day loaded again: its meals replace the list. */
    static class PublishErrorCallback implements Response.Listener<JSONObject> {
        private final ACFoodAddAndEdite activity;
        private final int seriesIndex;

        PublishErrorCallback(ACFoodAddAndEdite activity, int seriesIndex) {
            this.activity = activity;
            this.seriesIndex = seriesIndex;
        }

        @Override
        public void onResponse(JSONObject response) {
            // The reply's data is keyed by day index as a string, so for index 3 the day is
            // data["3"]. A missing key gives null, which refreshFragment ignores.
            JSONObject data = response.optJSONObject("data");
            // A success reply without a data object also falls into the toast branch.
            if (JsonHelper.isSuccess(response) && data != null) {
                activity.refreshFragment(data.optJSONObject(String.valueOf(seriesIndex)));
            } else {
                activity.showJsonToast(response);
            }
        }
    }
}
