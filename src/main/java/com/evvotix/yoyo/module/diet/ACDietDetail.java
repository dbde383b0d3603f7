/*
 * Shows one day of a diet log at a time: a calorie ring, left/consumed/budget numbers, and a list
 * of meal sections with their foods, and lets the user move between days, delete or re-measure
 * foods, and add foods. Day objects from the server are kept in diets, newest first, with dayIndex
 * pointing at the one shown; loadToday fills slot 0 and loadDiet appends older pages through
 * handleDietData, while loadedDates stops a date from being appended twice. Every day change goes
 * through showDiet, which sets currentDiet and todayDate, rebuilds the list, redraws the ring and
 * refreshes navigation. Edits are posted to the saveMeal endpoint, and a successful reply
 * re-fetches only the affected day, which replaceDiet swaps in place. DietChangeEvent posts on the
 * EventBus trigger the same single-day refresh.
 */
package com.evvotix.yoyo.module.diet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;
import com.evvotix.yoyo.module.diet.adapter.DietAdapter;
import com.evvotix.yoyo.module.diet.event.DietChangeEvent;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACDietDetail extends BaseACCompat
{
    public static final String TAG = "ACDietDetail";

    /**
     * Minimum horizontal fling distance, in pixels, that FlingListener counts as a day change.
     */
    public static final int SWIPE_DISTANCE = 230;
    /**
     * Number of counting frames ArcAnimTask shows before it lands on the final left-calorie value.
     */
    public static final int ANIM_STEPS = 35;
    /**
     * Number of days asked for when loadDiet fetches an older page of history.
     */
    public static final int PAGE_SIZE = 7;
    public static final int ARC_WIDTH_DP = 15;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.dynamicArcView)
    DecoView arcView;
    @Bind(R.id.tv_left_cal)
    TextView tv_left_cal;
    @Bind(R.id.tv_consume_cal)
    TextView tv_consume_cal;
    @Bind(R.id.tv_budget_cal)
    TextView tv_budget_cal;
    @Bind(R.id.swipew_listview)
    ListView listView;
    @Bind(R.id.ll_right)
    LinearLayout ll_right;
    @Bind(R.id.ll_left)
    LinearLayout ll_left;
    /**
     * Date label inside the custom action bar view; it is created in setupActionBar, not bound by
     * ButterKnife, so it exists only after onCreate has run that method.
     */
    TextView dateView;
    SeriesItem arcSeries;
    @Bind(R.id.ll_list_parent)
    LinearLayout ll_list_parent;
    DietAdapter mealAdapter;
    /**
     * Passed to DietAdapter at creation; resizeList takes the list height from its size.
     */
    ArrayList<JSONObject> meals = new ArrayList<>();
    /**
     * Loaded day objects ordered newest first; index 0 is the latest day and larger indexes are
     * older days, so dayIndex grows when moving back in time.
     */
    ArrayList<JSONObject> diets = new ArrayList<>();
    @Bind(R.id.ll_consume_cal)
    LinearLayout ll_consume_cal;
    @Bind(R.id.iv_gesturedetector)
    ImageView iv_gesturedetector;
    TextView addTodayButton;

    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Position in diets of the day on screen. Navigation changes it before data exists, and the
     * load handlers step it back when a page fetch fails.
     */
    public int dayIndex = 0;
    /**
     * Day object last passed to showDiet; null until the first load succeeds, which openFoodAdd
     * checks.
     */
    public JSONObject currentDiet = null;
    private DateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat longDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private Date now = new Date();
    //当前服务器视图所在时间
    public String todayDate = shortDateFormat.format(now);
    //加载全部完成
    private boolean reachedEnd = false;
    /**
     * Dates already placed in diets; values are unused, only the keys matter. loadToday stores
     * today in yyyy-MM-dd, and handleDietData stores the keys of the server's data object.
     */
    private HashMap<String, String> loadedDates = new HashMap<>();
    /**
     * Left-calorie value last reached by ArcAnimTask; updateArc compares it with the new value to
     * decide whether to animate.
     */
    private int lastProgress = 0;
    /**
     * False until the first updateArc call, so the first day is shown without the counting
     * animation.
     */
    public boolean animated = false;
    private GestureDetector gestureDetector;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_dietdetail);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setTitle("");
        EventBus.getDefault().register(this);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Keeps the list container at least a screen tall minus a 56dp bar.
        ll_list_parent.setMinimumHeight(screenHeight - CommonUtils.dpToPx(56));

        setupArc(arcView);
        setupActionBar();

        mealAdapter = new DietAdapter( meals, this, null);
        listView.setAdapter(mealAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // Rows are either section headers with type "title" or food rows whose info holds
                // the food object; only food rows open the delete/edit menu.
                final JSONObject item = (JSONObject) mealAdapter.getItem(position);

                if (JsonHelper.optString(item, "type").equals("title"))
                {
                    // Returning true consumes the long press on a header, so nothing else reacts
                    // to it.
                    return true;
                }

                CharSequence items[] = new CharSequence[]{"删除", "修改"};
                AlertDialog.Builder builder = new AlertDialog.Builder(ACDietDetail.this);
                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == 0)
                        {
                            // The row leaves the local list before the server confirms; deleteMeal
                            // then reloads the day from the server on success, which restores the
                            // real state.
                            meals.remove(item);
                            mealAdapter.notifyDataSetChanged();
                            try
                            {
                                deleteMeal(item);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // Any choice other than the first opens the measure dialog for the
                            // same row.
                            editFood(item);
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                return false;
            }
        });
        // Today and a first page of history are requested in parallel; whichever reply comes first
        // is shown.
        loadToday();
        loadDiet(todayDate, ACDietDetail.PAGE_SIZE);

        gestureDetector = new GestureDetector(this, new FlingListener());
        iv_gesturedetector.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Gestures are passed on only when at least two days are loaded; otherwise the
                // touch is not consumed.
                if (diets.size()>1){//只有一个数据，或者没有数据的时候，滑屏无效果

                    gestureDetector.onTouchEvent(event);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 点击左右时间
     * */
    @OnClick({R.id.ll_left,R.id.ll_right})
    public void leftclic(View v){
        //没数据不让点
        if (diets.size()<=0){
            // Nothing is loaded yet, so there is no day to move from.
            return;
        }
        // The left button moves to an older day (higher index); the right button moves to a newer
        // day, stopping at index 0.
        if (v.getId() == R.id.ll_left)
            dayIndex++;
        else
        {
            dayIndex--;
            if (dayIndex < 0)
                dayIndex = 0;
        }
        // When the target day is already loaded it is shown directly; otherwise an older page is
        // fetched, or the index is stepped back if that cannot happen.
        if (dayIndex >= 0 && dayIndex < diets.size()) {
            try {
                showDiet(diets.get(dayIndex));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if (reachedEnd) {
            AppUtil.showToastSafe(this, "到头了");
        } else if (!CommonUtils.isNetworkConnected(ACDietDetail.this.getActivityContext())) {
            showToastMessage("网络不可用");
            dayIndex--;
        } else if (!isLoggedIn()) {
            dayIndex--;
        } else {
            // Asks for PAGE_SIZE days from the shown date; handleDietData appends them and shows
            // diets.get(dayIndex). A failed fetch steps dayIndex back in loadDiet.
            loadDiet(todayDate, PAGE_SIZE);
        }
    }

    /**
     * Sets the arrows and the back-to-today button from dayIndex, the loaded count and reachedEnd;
     * it reads addTodayButton, so setupActionBar must have run.
     */
    public void refreshNavigation()
    {
        if (diets.size() == 0)
        {
            ll_right.setVisibility(View.GONE);
            ll_left.setVisibility(View.GONE);
            return;
        }

        ll_right.setVisibility(View.VISIBLE);
        ll_left.setVisibility(View.VISIBLE);
        // The older-day arrow stays visible at the last loaded day while more pages may exist,
        // because clicking it then triggers the next page load.
        if (dayIndex >= diets.size() - 1)
        {
            if(reachedEnd){
                ll_left.setVisibility(View.GONE);
            }
        }
        if (dayIndex <= 0)
        {
            ll_right.setVisibility(View.GONE);
        }
        if (isShowingToday())
        {
            hideViews(new View[]{addTodayButton});
        }
        else
        {
            showView(addTodayButton);
        }
    }

    /**
     * Opens the add-food screen for one meal section; the section's key picks the meal (breakfast
     * if absent) and its date is converted to yyyy-MM-dd.
     */
    public void openFoodAdd(JSONObject section)
    {
        if (currentDiet == null)
        {
            return;
        }
        Intent intent = new Intent(this, ACDietFoodAdd.class);
        intent.putExtra("meal", JsonHelper.optString(section, "key", "breakfast"));
        intent.putExtra("date", toDashDate(JsonHelper.optString(section, "date", todayDate)));
        startActivity(intent);
    }

    public void editFood(final JSONObject item)
    {
        try
        {
            JSONObject info = item.getJSONObject("info");
            // Foods whose id is above 50000 are refused with a toast and no dialog opens.
            if (JsonHelper.optInt(info, "id") > 50000)
            {
                AppUtil.showToastSafe(this, "该食物为自定义食物\n暂时不能编辑哦!");
                return;
            }

            DietDialog dietDialog = new DietDialog(this, info);
            dietDialog.show(new DietDialog.OnMeasureSelectedListener()
            {
                @Override
                public void onCancel()
                {

                }

                @Override
                public void onConfirm(JSONObject food)
                {
                    // The list row, not the food, is passed as the first argument so addFoodItem
                    // can read the row's meal key and date.
                    addFoodItem(item, food);
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @UiThread
    public void onEventMainThread(DietChangeEvent event){
        Logger.error("on_event",event.message);
        String date = event.message;
        if (TextUtils.isEmpty(date)){
            date = todayDate;
        }
        // Today's date goes through the today endpoint; any other date is fetched as a single day,
        // which loadDiet treats as an in-place refresh.
        if (shortDateFormat.format(now).equals(date)){
            loadToday();
        }else{
            loadDiet(date, 1);
        }

    }

    private void setupActionBar()
    {
        View customView = getLayoutInflater().inflate(R.layout.view_custom_diet_actionbar_layout, null);
        dateView = (TextView) customView.findViewById(R.id.tv_date);
        // The back-to-today button is built in code and appended to the custom bar's menu area
        // with a fixed 62dp width.
        addTodayButton = new TextView(this);
        addTodayButton.setText("回今天");
        addTodayButton.setGravity(Gravity.CENTER);
        addTodayButton.setTextColor(Color.GRAY);
        addTodayButton.setTextSize(13);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dipToPx(62), LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout ll_menu_view = (LinearLayout) customView.findViewById(R.id.ll_menu_view);
        ll_menu_view.addView(addTodayButton, lp);
        addTodayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isShowingToday())
                {
                    AppUtil.showToastSafe(ACDietDetail.this, "已经是今天了");
                    return;
                }
                try
                {
                    // Index 0 holds the newest loaded day, so resetting dayIndex to 0 shows it.
                    showDiet(diets.get(dayIndex = 0));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The custom view, and so the date label, is attached only when an action bar exists;
        // onTitleBarReady is called after it is set.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(customView, layoutParams);
            onTitleBarReady();
        }
    }

    /**
     * Central display step: every day change ends here. It reads date, budget_cal and consume_cal
     * as required fields and throws JSONException if one is missing, while left_cal and intake_cal
     * default to 0.
     */
    public void showDiet(JSONObject diet) throws JSONException
    {
        dismissAllLoading();
        currentDiet = diet;
        String date = diet.getString("date");
        // todayDate follows the shown day so that page loads and single-day reloads start from it.
        todayDate = toDashDate(date);
        float budgetCal = diet.getInt("budget_cal");
        int eatenCal = diet.getInt("consume_cal");
        float leftCal = JsonHelper.optFloat(diet, "left_cal", 0f);
        float percent = JsonHelper.optFloat(diet, "intake_cal", 0f);

        fillMeals(diet);
        tv_left_cal.setText((int) leftCal + "");
        if (eatenCal < 1)
        {
            // INVISIBLE rather than GONE keeps the layout in place when nothing has been eaten
            // yet.
            ll_consume_cal.setVisibility(View.INVISIBLE);
        }
        else
        {
            ll_consume_cal.setVisibility(View.VISIBLE);
            tv_consume_cal.setText(eatenCal + "");
        }
        tv_budget_cal.setText("预算 " + (int) budgetCal);
        // Ring progress is intake as a percentage of budget, e.g. intake 900 of budget 1800 gives
        // (900*100)/1800 = 50, a green arc at half.
        updateArc((int) ((percent * 100) / budgetCal), leftCal);
        dateView.setText(date);
        refreshNavigation();
    }

    /**
     * Builds two series on the ring: a translucent gray track filled to 100, and the progress arc
     * that starts empty and transparent; its index is kept in arcIndex for later move events.
     */
    private void setupArc(DecoView arcView)
    {
        SeriesItem seriesItemBg =
                new SeriesItem.Builder(Color.argb(125, 218, 218, 218))
                        .setRange(0f, 100f, 100f)
                        .setInitialVisibility(true)
                        .setLineWidth((float) CommonUtils.dpToPx(ARC_WIDTH_DP))
                        .build();
        // Alpha 0 keeps the progress arc hidden until updateArc gives it a color.
        arcSeries = new SeriesItem.Builder(Color.argb(0, 64, 196, 0))
                .setRange(0f, 100f, 0f)
                .setLineWidth((float) CommonUtils.dpToPx(ARC_WIDTH_DP))
                .build();
        arcView.addSeries(seriesItemBg);
        arcIndex = arcView.addSeries(arcSeries);
    }

    int arcIndex = -1;

    /**
     * Moves the ring to progress percent and, after the first call, counts the left-calorie label
     * up to leftCal with ArcAnimTask.
     */
    public void updateArc(int progress, float leftCal)
    {

        // Green covers 1..99, a reset covers 0, and red covers 100 and above. A progress below
        // zero leaves the arc unchanged.
        if (progress > 0 && progress < 100)
        {
            //#53B836 green, positive result
            arcSeries.setColor(Color.argb(225, 83, 184, 54));
            arcView.addEvent(new DecoEvent.Builder(progress).setDuration(600).setIndex(arcIndex).setDelay(10).build());
        }
        else if (progress == 0)
        {
            //reset back to nothing
            arcSeries.setColor(Color.argb(0, 218, 218, 218));
            arcView.addEvent(new DecoEvent.Builder(0f).setDuration(60).setIndex(arcIndex).setDelay(10).build());
        }

        if (progress >= 100)
        {
            arcSeries.setColor(Color.argb(225, 231, 33, 10));
            arcView.addEvent(new DecoEvent.Builder(progress).setDuration(600).setIndex(arcIndex).setDelay(10).build());
        }

        // lastProgress is an int, so a fractional leftCal never equals it and always animates; the
        // first call only sets animated so the initial value appears without counting.
        if (lastProgress != leftCal && animated)
        {
            new ArcAnimTask().execute((int) leftCal);
        }
        else
            animated = true;
    }


    /**
     * Builds the whole list for one day as breakfast, lunch, dinner and snack sections in that
     * order, hands it to the adapter and resizes the list; each key must exist as an array in the
     * day or JSONException is thrown.
     */
    public float fillMeals(JSONObject diet) throws JSONException
    {
        float eatenStartcal = 0;
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        jsonObjects.addAll(buildMealSection(diet, "breakfast", eatenStartcal));
        jsonObjects.addAll(buildMealSection(diet, "lunch", eatenStartcal));
        jsonObjects.addAll(buildMealSection(diet, "dinner", eatenStartcal));
        jsonObjects.addAll(buildMealSection(diet, "snack", eatenStartcal));
        mealAdapter.replaceItems(jsonObjects);
        resizeList();
        // eatenStartcal is a local float passed by value to buildMealSection, so the sums made
        // there do not change it.
        return eatenStartcal;
    }

    /**
     * Produces one header row followed by one row per food, each tagged with the meal key and the
     * day's date so that later add, edit and delete actions know where the food belongs.
     */
    public ArrayList<JSONObject> buildMealSection(JSONObject diet, String key, float eatenStartcal) throws JSONException
    {
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        JSONArray meal = diet.getJSONArray(key);

        // Unknown keys get an empty title but still produce a header row.
        String title = "";
        if (key.equals("dinner"))
            title = "晚餐";
        else if (key.equals("lunch"))
            title = "午餐";
        else if (key.equals("breakfast"))
            title = "早餐";
        else if (key.equals("snack"))
            title = "加餐";

        String date = JsonHelper.optString(diet, "date");
        JSONObject itemObject1 = new JSONObject();
        itemObject1.put("type", "title");
        itemObject1.put("key", key);
        itemObject1.put("info", title);
        itemObject1.put("date", date);
        arrayList.add(itemObject1);

        int length = meal.length();
        for (int i = 0; i < length; i++)
        {
            JSONObject itemObject2 = new JSONObject();
            JSONObject object = meal.getJSONObject(i);
            itemObject2.put("type", "items");
            itemObject2.put("info", object);
            itemObject2.put("key", key);
            itemObject2.put("date", date);
            // food_cal is a required number per food; a missing value throws and aborts the whole
            // list rebuild.
            eatenStartcal += (float) object.getDouble("food_cal");
            arrayList.add(itemObject2);
        }
        return arrayList;
    }

    //每一项高度为 56dp + 1px
    public void resizeList()
    {
        int itemCount = meals.size();
        // Each row takes 56dp plus a 1px divider, minus 32dp in total. For example, if dpToPx(56)
        // is 112 and dpToPx(8) is 16, ten rows give 1120 + 10 - 64 = 1066 px.
        int height = CommonUtils.dpToPx(56) * itemCount + itemCount - (CommonUtils.dpToPx(8) * 4);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, height);
        listView.setLayoutParams(lp);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(screenWidth, height);
        ll_list_parent.setLayoutParams(lp2);
    }

    /**
     * Compares the shown day's date, in yyyy年MM月dd日, with today in the same form; with no day
     * shown the default is today's text, so it returns true.
     */
    private boolean isShowingToday()
    {
        return getDateText(longDateFormat).equals(longDateFormat.format(now));
    }

    private String getDateText(DateFormat formatter)
    {
        return JsonHelper.optString(currentDiet, "date", formatter.format(now));
    }

    /**
     * Turns the yyyy年MM月dd日 form into yyyy-MM-dd by replacing the first two markers with dashes
     * and dropping the last character; strings without 年 after the first character are returned
     * unchanged.
     */
    private String toDashDate(String date)
    {
        if (date.indexOf("年") > 0)
        {
            date = date.replace("年", "-").replace("月", "-");
            date = date.substring(0, date.length() - 1);
        }
        return date;
    }

    /**
     * Gesture version of the arrow clicks: next moves to an older day (index + 1) and the other
     * direction moves to a newer one, floored at 0.
     */
    public void switchDay(boolean next, int index)
    {
        if (diets.size()<=0){//没有数据的时候，滑动屏幕无效
            return;
        }
        int newIndex;
        if (next)
        {
            newIndex = index + 1;
        }
        else
        {
            newIndex = index - 1;
            if (newIndex < 0)
                newIndex = 0;
        }
        // Returns without work when the index would not change, such as a newer-day fling while
        // already at index 0.
        if (newIndex == dayIndex)
        {
            return;
        }
        dayIndex = newIndex;

        if (dayIndex >= 0 && dayIndex < diets.size())
        {
            try
            {
                showDiet(diets.get(dayIndex));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return;
        }
        if (reachedEnd)
        {
            AppUtil.showToastSafe(this, "到头了");
        }
        else if (!CommonUtils.isNetworkConnected(ACDietDetail.this.getActivityContext()))
        {
            showToastMessage("网络不可用");
            // Undoes the move so the index stays on a loaded day when no fetch can be made.
            dayIndex--;
        }
        else if (!isLoggedIn())
        {
            dayIndex--;
        }
        else
        {
            loadDiet(todayDate, PAGE_SIZE);
        }

    }


    /**
     * Fetches today's day. The first reply is shown and appended to diets; later replies, such as
     * after saving a meal, only replace the stored copy with the same date.
     */
    private void loadToday()
    {
        new ApiClient(ACDietDetail.this, new Response.Listener()
        {
            @Override
            public void onResponse(Object response)
            {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject json)
            {
                dismissAllLoading();
                if (!JsonHelper.isSuccess(json)){
                     ACDietDetail.this.showJsonToast(json);
                     return;
                }
                try
                {
                    json = json.getJSONObject("data");
                    String today = shortDateFormat.format(now);
                    if (loadedDates.containsKey(today)){
                        replaceDiet(json);
                        return;
                    }
                    loadedDates.put(today, "");
                    // showDiet runs before the add, so a JSONException there leaves today out of
                    // diets while its date stays in loadedDates.
                    showDiet(json);
                    diets.add(json);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }).getTodayMeal();
    }


    /**
     * Requests size days of history from the given date. size 1 is a refresh of an already loaded
     * day; larger sizes are a page load triggered by navigation, whose failure steps dayIndex
     * back.
     */
    private void loadDiet(String todayDate, final int size)
    {
        new ApiClient(ACDietDetail.this, new Response.Listener()
        {
            @Override
            public void onResponse(Object response)
            {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject json)
            {
                dismissAllLoading();
                if (!JsonHelper.isSuccess(json))
                {
                    showJsonToast(json);
                    if (size > 1)
                    {
                        dayIndex--;
                    }
                }
                else
                {
                    //size 为 1 时只替换已加载的日期
                    handleDietData(json, size == 1);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dismissAllLoading();
                if (size > 1)
                {
                    dayIndex--;
                }
            }
        }).getHistoryMeal(todayDate, size);
        // The spinner is shown after the request is queued; both the success and error handlers
        // dismiss it.
        showLoading();
    }

    /**
     * Swaps the stored day with the same date string for diet, keeping its position, and shows it;
     * a date not in diets is ignored.
     */
    public void replaceDiet(JSONObject diet)
    {
        if (diet == null || diets == null) return;

        String date = JsonHelper.optString(diet, "date");
        int len = diets.size();
        for (int i = 0; i < len; i++)
        {
            if (JsonHelper.optString(diets.get(i), "date").equals(date))
            {
                diets.remove(i);
                diets.add(i, diet);
                try
                {
                    showDiet(diet);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Reads data as an object keyed by date. With isCurrent true, each day replaces its loaded
     * copy; otherwise only unseen dates are collected, marked in loadedDates, sorted newest first
     * and appended.
     */
    public void handleDietData(JSONObject json, boolean isCurrent)
    {
        try
        {
            json = json.getJSONObject("data");
            Iterator<String> iterator = json.keys();
            List<JSONObject> arrayList = new ArrayList<>();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                JSONObject diet = json.getJSONObject(key);
                if (isCurrent)
                {
                    replaceDiet(diet);
                }
                else
                {
                    if (!loadedDates.containsKey(key))
                    {
                        arrayList.add(diet);
                        loadedDates.put(key, "void");
                    }
                }
            }
            if (!isCurrent)
            {
                if (arrayList.size() > 0)
                {
                    // reachedEnd becomes true when fewer than 6 new days arrive, e.g. 4 new days
                    // out of a requested page of 7 end further page loads.
                    reachedEnd = hasMorePages(arrayList);
                    sortByDate(arrayList);
                    diets.addAll(arrayList);
                    // The index set by navigation now points at an appended day and is shown.
                    showDiet(diets.get(dayIndex));
                }
                else
                {
                    // A page with no new dates also ends paging.
                    reachedEnd = true;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        refreshNavigation();
    }

    /**
     * Sorts newest first by comparing b's date with a's; this string order matches date order only
     * while all dates share one zero-padded format.
     */
    public void sortByDate(List<JSONObject> arrayList)
    {
        Collections.sort(arrayList, new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                return compareByDate((JSONObject) o1, (JSONObject) o2);
            }

            public int compareByDate(JSONObject a, JSONObject b)
            {
                String s1 = JsonHelper.optString(b, "date", "");
                String s2 = JsonHelper.optString(a, "date", "");
                return s1.compareTo(s2);
            }
        });
    }

    /**
     * 加载出来的数据小于6条就认为是加载完了
     */
    public boolean hasMorePages(List<JSONObject> obs){
        return obs.size() < 6;
    }


    /**
     * Posts a remove action for one food row. The row's yyyy年MM月dd日 date is turned into yyyy-MM-dd
     * in place by replacing the markers and dropping the last character, and left_cal is taken
     * from the shown day.
     */
    private void deleteMeal(JSONObject itemObject) throws JSONException
    {
        JSONObject info = itemObject.getJSONObject("info");
        float leftCal = JsonHelper.optFloat(currentDiet, "left_cal", 0);
        String date = JsonHelper.optString(itemObject, "date");
        String meal = JsonHelper.optString(itemObject, "key");
        String id = JsonHelper.optString(info, "id");
        String name = JsonHelper.optString(info, "name");
        int cnt = JsonHelper.optInt(info, "cnt");
        String unit = JsonHelper.optString(info, "food_measure");
        float calPerUnit = JsonHelper.optFloat(info, "food_cal", 0);

        final JSONObject param = new JSONObject();
        date = date.replace("年", "-").replace("月", "-");
        param.put("date", date.substring(0, date.length() - 1));
        param.put("meal", meal);
        param.put("left_cal", leftCal);
        param.put("id", id);
        param.put("name", name);
        param.put("cnt", cnt);
        param.put("action", "remove");
        param.put("food_measure", unit);
        param.put("food_cal", calPerUnit);
        GzipJsonRequest gzipJsonRequest = new GzipJsonRequest(Request.Method.POST, AppConfig2.baseUrl + "/Meal/saveMeal", CommonUtils.addCommonParams(param),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject json)
                    {
                        // On success only the shown day is refreshed; the row was already removed
                        // from the local list.
                        if (JsonHelper.isSuccess(json))
                            loadDiet (todayDate, 1);
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                AppUtil.showToast(ACDietDetail.this, VolleyErrors.getErrorMessage(error));
            }
        });
        GlobalApplication.getInstance2().addToRequestQueue(gzipJsonRequest, TAG);
    }

    /**
     * Re-saves an edited food as an add action on the row's meal and date. Calories are per-unit
     * food_cal times cnt, truncated, e.g. 52.5 * 2 gives 105.
     */
    public void addFoodItem(JSONObject diet, JSONObject measuredFood)
    {
        if (measuredFood == null)
            return;
        String date = JsonHelper.optString(diet, "date", todayDate);
        String id = JsonHelper.optString(measuredFood, "id");
        String name = JsonHelper.optString(measuredFood, "name");
        float unit = JsonHelper.optFloat(measuredFood, "cnt", 0);
        int foodCal = (int) (JsonHelper.optFloat(measuredFood, "food_cal", 0) * unit);
        String measure = JsonHelper.optString(measuredFood, "food_measure");

        JSONObject params = new JSONObject();
        try
        {
            params.put("date", toDashDate(date));
            // left_cal defaults to 10 when the shown day lacks it.
            params.put("left_cal", JsonHelper.optFloat(currentDiet, "left_cal", 10f));
            params.put("meal", JsonHelper.optString(diet, "key", "breakfast"));
            params.put("action", "add");
            params.put("id", id);
            params.put("name", name);
            params.put("cnt", unit);
            params.put("food_cal", foodCal);
            params.put("food_measure", measure);
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }
        // Runs even if a put failed, sending whatever fields were set.
        saveMeal(params);
    }


    /**
     * Adds the session token and posts the change. On errno 0 it reloads today through loadToday
     * or the shown day through a single-day loadDiet; other replies show the server's error
     * message.
     */
    public void saveMeal(JSONObject params)
    {
        try
        {
            params.put("token", AppState.getSysToken());
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }
        Logger.info("请求加", AppConfig2.baseUrl + "/Meal/saveMeal");
        GzipJsonRequest gzipJsonRequest = new GzipJsonRequest(Request.Method.POST, AppConfig2.baseUrl + "/Meal/saveMeal", CommonUtils.addCommonParams(params),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject json)
                    {
                        //请求成功是0
                        if (JsonHelper.getErrno(json) == 0)
                        {
                            if (isShowingToday())
                            {
                                loadToday();
                            }
                            else
                            {
                                loadDiet(todayDate, 1);
                            }
                        }
                        else
                        {
                            AppUtil.showToast(ACDietDetail.this, JsonHelper.getErrmsg(json));
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                AppUtil.showToast(ACDietDetail.this, VolleyErrors.getErrorMessage(error));
            }
        });
        GlobalApplication.getInstance2().addToRequestQueue(gzipJsonRequest, TAG);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the register in onCreate so the finished activity no longer receives
        // DietChangeEvent posts.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Counts the left-calorie label up to its final value over ANIM_STEPS frames about 16ms apart,
     * then stores the final value in lastProgress.
     */
    public class ArcAnimTask extends AsyncTask<Integer, Integer, Integer>
    {

        @Override
        protected Integer doInBackground(Integer... params)
        {
            int finalProgress = params[0];
            // For 500 the start is 465 and offset 0, so frames show 466 to 500; for 50 the start
            // is 15 and offset 15, so frames show 31 to 50; at 35 or below there is no counting
            // and onPostExecute sets the value directly.
            int start = finalProgress - ANIM_STEPS;
            int offset = start <= ANIM_STEPS ? start : 0;
            if (start <= 0)
                return params[0];
            for (int i = offset; i < ANIM_STEPS; i++)
            {
                int value = start + i + 1;
                publishProgress(value);
                try
                {
                    Thread.sleep(16);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer progress)
        {
            super.onPostExecute(progress);
            lastProgress = progress;
            // The null check guards the label after the activity's views are gone.
            if (tv_left_cal != null)
            {
                tv_left_cal.setText(progress + "");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
            if (tv_left_cal != null)
            {
                tv_left_cal.setText(values[0] + "");
            }
        }
    }


    /**
     * Turns horizontal flings on the gesture overlay into day changes.
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * @param e1 The first down motion event that started the fling.
         * @param e2 The move motion event that triggered the current onFling.
         * @param velocityX The velocity of this fling measured in pixels per second
         *                                   along the x axis.
         * @param velocityY The velocity of this fling measured in pixels per second
         *     along the y axis.
         * @return true if the event is consumed, else false
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // A finger moving left by more than SWIPE_DISTANCE pixels shows the older day; moving
            // right by the same shows the newer one.
            if ((e1.getX() - e2.getX()) > SWIPE_DISTANCE)
            {
                switchDay(true, dayIndex);
            }
            if ((e1.getX() - e2.getX()) < -SWIPE_DISTANCE)
            {
                switchDay(false, dayIndex);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }

}
