/*
 * Screen for adding foods to one meal on a given date. A web page loaded through a JavaScript
 * bridge shows the diet list, and a search fragment is kept hidden until the toolbar search opens.
 * Bridge handlers and search listeners call back into this activity. addFood builds a meal record,
 * and saveMeal posts it with the session token. The visibility of fm_content decides whether back
 * and home close the search or finish the activity, and the search view exists only after the
 * options menu is created.
 */
package com.evvotix.yoyo.module.diet.unuse;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.AppManager;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.UserSession;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.GpsUtil;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.LogUtil;
import com.evvotix.yoyo.common.util.network.HttpRequest;
import com.evvotix.yoyo.module.diet.DietAddHelper;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.JsBridgeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ACDietAdd extends BaseACCompat {

    public static final String TAG = "ACDietAdd";
    SearchManager searchManager;
    SearchView searchView;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    Handler handler = new Handler();
    FRSearchFood searchFragment;

    @Bind(R.id.fm_content)
    FrameLayout fm_content;
    @Bind(R.id.webView)
    protected BridgeWebView mWebView;
    String title = "";
    private JsBridgeHelper webBridge;
    /**
     * mealType, leftCal and date are filled from the launching intent in onCreate; leftCal
     * defaults to 0 when its extra is absent.
     */
    private String mealType;
    private float leftCal;
    String date;
    private DietAddHelper dietHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_diet_add);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        date = getIntent().getStringExtra("date");
        mealType = getIntent().getStringExtra("meal");
        leftCal = getIntent().getFloatExtra("left_cal", 0);
        // Both the date and meal extras are required. With either one missing or empty, the
        // activity finishes before the bridge or fragment is set up, so webBridge stays null.
        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(mealType)) {

            title = getMealTitle(mealType);
            getSupportActionBar().setTitle(title);
            this.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.btn_back);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            webBridge = new JsBridgeHelper(mWebView, "file:///android_asset/diet_list.html");

            // setup the fragment
            addSearchFragment();
            // The fragment is added first and its container is then hidden, so the fragment exists
            // but stays invisible until search opens.
            fm_content.setVisibility(View.GONE);

            // Registering needs the webBridge built above, so this call has to come after it.
            registerBridgeHandlers();
        } else {
            finish();
        }
    }

    public void clearState() {

    }

    /**
     * Any meal type not listed gets the same title as "snack". A null mealType would throw here,
     * which the emptiness check in onCreate rules out.
     */
    public String getMealTitle(String mealType) {
        if (mealType.equals("breakfast")) {
            return "添加早餐";
        } else if (mealType.equals("lunch")) {
            return "添加午餐";
        } else if (mealType.equals("dinner")) {
            return "添加晚餐";
        } else if (mealType.equals("snack")) {
            return "添加加餐";
        }
        return "添加加餐";
    }

    private void registerBridgeHandlers() {
        // init runs before any handler is registered on the bridge.
        webBridge.init();
        webBridge.registerHandler("showFoodDialog", new ShowFoodDialogHandler(this));
        webBridge.registerHandler("goCustomDietPage", new CustomDietHandler(this));
    }

    /**
     * Parses the JSON string passed in. On a parse error the exception is only logged and
     * dietHelper keeps its previous value, which may be null.
     */
    public void showDietList(String listParams) {
        try {
            JSONObject params = new JSONObject(listParams);
            dietHelper = new DietAddHelper(this, params);
            dietHelper.setListener(new DietAddListener(this));
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }

    public void addSearchFragment() {
        searchFragment = new FRSearchFood();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fm_content, searchFragment, FRSearchFood.class.getSimpleName());
        transaction.addToBackStack("fm");
        transaction.commit();
    }

    public void addFood(JSONObject item) {
        // A null item sends nothing.
        if (item != null) {
            // A remaining-calorie value of zero, which is also the default when the extra is
            // absent, is replaced by 800 before sending.
            if (0 == leftCal) leftCal = 800;
            String codeId = JsonUtil.getString(item, "id");
            String name = JsonUtil.getString(item, "name");
            float count = JsonUtil.getFloat(item, "cnt", 0f);
            // Total calories are the per-unit calories times the count, truncated. For example,
            // food_cal 33.3 and cnt 1.5 give 49.95, which is stored as 49. If either field is
            // missing it defaults to 0, so the total is 0.
            int calVal = (int) (JsonUtil.getFloat(item, "food_cal", 0f) * count);
            String measure = JsonUtil.getString(item, "food_measure");
            JSONObject dietData = new JSONObject();
            try {
                dietData.put("date", date);
                dietData.put("left_cal", leftCal);
                dietData.put("meal", mealType);
                dietData.put("action", "add");
                dietData.put("id", codeId);
                dietData.put("name", name);
                dietData.put("cnt", count);
                dietData.put("food_cal", calVal);
                dietData.put("food_measure", measure);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            saveMeal(dietData);
        }

    }

    public void saveMeal(JSONObject dietData) {

        try {
            // The token is written into the caller's own object, and that same object goes to the
            // success listener, so the listener also sees the token.
            dietData.put("token", AppManager.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = new HttpRequest(1, UserSession.baseUrl + "/Meal/saveMeal",
                GpsUtil.toParams(dietData), new SaveMealSuccessListener(this, dietData), new SaveMealErrorListener(this));
        // The request is queued under TAG, which labels the request with this screen in the
        // application's queue.
        GlobalApplication.getInstance().addToRequestQueue(request, TAG);

    }

    private void notifyItemUpdated(final JSONObject item) {
        // optString yields an empty string when "id" is absent. That value is still sent to the
        // page's "updateItemstatus" handler, with no response callback.
        String itemId = item.optString("id");
        webBridge.callHandler("updateItemstatus", itemId, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dietsearch, menu);
        MenuItem mi = menu.findItem(R.id.my_search);
        // searchView is assigned only here, so getSearchView returns null and hideSearch cannot
        // use it until the menu has been created.
        searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) mi.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("请输入食物名称");
        searchView.setOnSearchClickListener(new SearchOpenListener(this));
        searchView.setOnCloseListener(new SearchCloseListener(this));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        return true;
    }

    public void showSearchDelayed() {
        // The handler was created with the activity, so the runnable runs on that thread 300 ms
        // later.
        handler.postDelayed(new ShowSearchRunnable(this), 300);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Home closes the search when its container is showing and otherwise finishes. In both
            // cases the event still reaches the superclass.
            if (fm_content.getVisibility() == View.VISIBLE) {
                hideSearch();
            } else {
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back while searching is consumed after hiding the search. Back with the container gone
        // finishes the activity and still reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && fm_content.getVisibility() == View.VISIBLE) {
            hideSearch();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && fm_content.getVisibility() == View.GONE) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both references are null when onCreate finished early, which is why each is checked.
        if (dietHelper != null) {
            dietHelper.release();
        }
        if (webBridge != null) {
            webBridge.destroy();
        }
        webBridge = null;
    }

    public void hideSearch() {
        fm_content.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        GpsUtil.hideSoftInput(searchView);
        // Rebuilding the options menu runs onCreateOptionsMenu again. That inflates a fresh,
        // iconified search view and assigns it to searchView.
        invalidateOptionsMenu();
        // Restores the meal title set in onCreate.
        getSupportActionBar().setTitle(title);
    }


}
