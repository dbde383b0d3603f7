/*
 * Shows a plan's current day. onCreate binds the views, registers for RefreshEvent and calls
 * loadData; the answer goes to LoadCallback and then applyData. applyData fills the header (day,
 * score, weight change) and rebuilds the sport and meal cards through two presenters. The
 * presenters report clicks and toggles to SlimPresenterCallback, which opens pages through
 * handleAction or submits a meal score and updates the score label. heroId, slimIndex, slimDays,
 * score and mealPresenter are set by applyData and read later by clicks, the menu and submissions,
 * so those paths depend on a load having succeeded.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.CircleTransform2;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.common.util.ToastUtil;
import com.evvotix.yoyo.module.circuit.ACCircuit;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedList;
import com.evvotix.yoyo.module.flashfit.ACFlashFitTopList;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.flashfit.presenter.PresenterCallback;
import com.evvotix.yoyo.module.flashfit.presenter.SlimMealPresenter;
import com.evvotix.yoyo.module.flashfit.presenter.SlimSportsPresenter;
import com.evvotix.yoyo.module.mine.ACRecordFat;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class ACSlimActivity extends BaseACCompat{

    @Bind(R.id.ll_slim_content)
    LinearLayout llSlimContent;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.conProgressbar)
    ProgressBar conProgressbar;
    @Bind(R.id.ll_meal_content)
    LinearLayout llMealContent;
    /**
     * Empty until applyData runs. startfeed and onControl check for emptiness, so the feed page
     * cannot open before a load.
     */
    String heroId = "";
    @Bind(R.id.bt_relaod)
    Button btRelaod;
    @Bind(R.id.fm_loadview)
    FrameLayout fmLoadview;
    /**
     * slimDays and slimIndex come from slim_cnt and slim_index. Both are 0 before a load, so the
     * menu hides action_plan until then (0 equals 0).
     */
    int slimDays;
    int slimIndex;
    @Bind(R.id.ivMyAvatar)
    ImageView ivMyAvatar; //我的head
    @Bind(R.id.tvMyNickName)
    TextView tvMyNickName;//我的name
    @Bind(R.id.tv_slim_weight)
    TextView tvSlimWeight;
    @Bind(R.id.tv_slim_score)
    TextView tvSlimScore;
    @Bind(R.id.view_unread)
    View viewUnread;
    @Bind(R.id.ll_start_weight)
    LinearLayout llStartWeight;
    @Bind(R.id.ll_start_score)
    LinearLayout llStartScore;
    @Bind(R.id.ll_start_feed)
    LinearLayout llStartFeed;

    @Bind(R.id.rootview)
    FrameLayout rootview;
    @Bind(R.id.scrollView)
    NestedScrollView scrollView;
    int score;
    @Bind(R.id.tv_current_day)
    TextView tvCurrentDay;
    @Bind(R.id.iv_weight)
    ImageView ivWeight;
    /**
     * Null until the first applyData. SlimPresenterCallback dereferences it only after a score
     * submission, and the presenters that trigger that callback exist only after applyData.
     */
    SlimMealPresenter mealPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slim);
        // Binding must come first: setSupportActionBar and every later use of a bound field read
        // views that ButterKnife assigns here.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // Pairs with the unregister in onDestroy. EventBus delivers RefreshEvent to the
        // onEventMainThread method by its name.
        EventBus.getDefault().register(this);
        initTitleBar();
        loadData();


        // Name and avatar come from AppConfig2, not from the plan data, so they show before the
        // load finishes. CircleTransform2 crops the avatar.
        tvMyNickName.setText(AppConfig2.getNick());
        Glide.with(ACSlimActivity.this).load(AppConfig2.getAvatar())
                .transform(new BitmapTransformation[]{new CircleTransform2(ACSlimActivity.this)}).into(ivMyAvatar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isTodayRead also marks the day as read. So the dot shows only on the first resume of
        // each day, and later resumes that day hide it.
        if(!isTodayRead(this)) {
            viewUnread.setVisibility(View.VISIBLE);
        }else {
            viewUnread.setVisibility(View.INVISIBLE);
        }
    }

    @UiThread
    public void onEventMainThread(RefreshEvent event){
        if(event.refresh) {
            loadData();
        }
    }

    public void loadData(){
        // Enters the loading state: overlay and spinner shown, reload button hidden. showRetry
        // swaps the spinner for the button if the load fails.
        fmLoadview.setVisibility(View.VISIBLE);
        conProgressbar.setVisibility(View.VISIBLE);
        btRelaod.setVisibility(View.GONE);
        // Success goes to LoadCallback and network failure to LoadErrorCallback; both can end in
        // showRetry.
        new ApiRequest(this,new LoadCallback(this), new LoadErrorCallback(this)).execute();

    }

    @OnClick(R.id.bt_relaod)
    public void btreload(View v){
        loadData();
    }

    @OnClick(R.id.fr_feed_look)
    public void startfeed(View v){
        if(!TextUtils.isEmpty(heroId)){
            Intent intent = new Intent(getActivityContext(), ACFeedList.class);
            intent.putExtra("hero_id",heroId);
            startActivity(intent);
        }
    }


    public void applyData(JSONObject result) throws JSONException {
        // The old cards are cleared first, so repeated loads replace the cells instead of stacking
        // them.
        llMealContent.removeAllViews();
        heroId = JsonHelper.optString(result,"hero_id");
        slimDays = JsonHelper.optInt(result,"slim_cnt");
        slimIndex = JsonHelper.optInt(result,"slim_index");
        // For example, slim_index 3 and slim_cnt 21 show as "3/21天".
        tvCurrentDay.setText(slimIndex+"/"+slimDays+"天" );
        int state = JsonHelper.optInt(result,"reset");
        score = result.optInt("slim_score");
        String title = result.optString("title");
        // Values 1 and 2 open a reset dialog before the rest of the page is filled in.
        updateState(state);
        setTitle(title);
        // Defaults to 0.0 when incr_weight is absent.
        float incrWeight = JsonHelper.optFloat(result,"incr_weight",0.0f);
        showScore(score);

        // Only a positive change gets the up icon; zero or a loss gets the other one. The label
        // shows the size only, e.g. -1.5 shows "1.5", and exactly 0 shows "0" rather than "0.0".
        if(incrWeight>0)
        {
            ivWeight.setImageResource(R.drawable.ic_new_slime_weight_up);
        }else{
            ivWeight.setImageResource(R.drawable.ic_new_slime_weight);
        }
        if(incrWeight == 0.0f){
            tvSlimWeight.setText("0");
        }else {
            tvSlimWeight.setText(""+Math.abs(incrWeight));
        }

        // getJSONObject throws JSONException if hero_info, sports or any meal is missing.
        // LoadCallback catches it and shows the retry button.
        JSONObject hero_info = result.getJSONObject("hero_info");

        SlimSportsPresenter sportsPresenter = new SlimSportsPresenter(this, llMealContent);
        JSONObject sports = result.getJSONObject("sports");
        // hero_info is copied into each section so every card receives it. put returns the same
        // object, which lets the meal lines chain it.
        sports.put("hero_info",hero_info);
        sportsPresenter.addSportsCell(sports);

        mealPresenter = new SlimMealPresenter(this,llMealContent);
        JSONObject breakfast = result.getJSONObject("breakfast").put("hero_info",hero_info);
        JSONObject lunch = result.getJSONObject("lunch").put("hero_info",hero_info);
        JSONObject dinner = result.getJSONObject("dinner").put("hero_info",hero_info);
        mealPresenter.addMealCell(breakfast,"breakfast");
        mealPresenter.addMealCell(lunch,"lunch");
        mealPresenter.addMealCell(dinner,"dinner");


        // Each presenter gets its own callback instance, and both point at this activity.
        mealPresenter.setListener(createPresenterCallback());
        sportsPresenter.setListener(createPresenterCallback());

        // Makes onCreateOptionsMenu run again so action_plan follows the new slimDays and
        // slimIndex.
        invalidateOptionsMenu();
    }
    public PresenterCallback createPresenterCallback(){
        return new SlimPresenterCallback(this);
    }

    PopupWindow followPopup;
    /**
     * The popup is a third of the screen width wide and 0.79646015 of that width high. For
     * example, a 1080-pixel screen gives 360 by 286. It is built once with its text; later calls
     * dismiss a showing copy and show it again.
     */
    public void showFollowPopup(final int curveState, boolean isFollow) {
        View view = getLayoutInflater().inflate(R.layout.f_slim_hero_follow_pop, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.message);
        float width = AppConfig2.getScreenWidth()/3;
        float height =  0.79646015f*width;
        if(followPopup==null)
        {
             followPopup = new PopupWindow(view,(int)width , (int)height);
            tvMessage.setText("获得钻石");
            followPopup.setAnimationStyle(R.style.dialogSlimHeroFollowAnima);
        } else {
            if(followPopup.isShowing())followPopup.dismiss();
        }
        followPopup.showAtLocation(rootview,Gravity.CENTER,0,0);
        // DismissPopupRunnable hides the popup one second after it is shown.
        rootview.postDelayed(new DismissPopupRunnable(this),1000);
    }

    int state = 0;
    /**
     * State 1 and state 2 each open the reset dialog with a different message; any other value
     * opens nothing.
     */
    public void updateState(int state){
        this.state = state;
        if(state==1)
        {
            showResetDialog("立即重新开始此瘦身计划?");
        }
        if (state==2){
            showResetDialog("好久没跟随本计划了,是否重新开始？");
        }
        invalidateOptionsMenu();
    }

    public void showResetDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("重新开始");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new ResetConfirmListener(this));
        builder.setNegativeButton("取消", new ResetCancelListener(this));
        // With cancelling turned off, back and outside taps cannot close the dialog, so the user
        // must pick one of the two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    public void showQuitDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出计划");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new QuitConfirmListener(this));
        // A null listener still closes the dialog, because AlertDialog dismisses on any button
        // press.
        builder.setNegativeButton("取消",null);
        builder.create().show();
    }



    public void reloadMeals(){
        llMealContent.removeAllViews();
        // ReloadCallback handles the answer exactly like LoadCallback, and its applyData clears
        // the container again.
        new ApiRequest(this,new ReloadCallback(this)).request();
    }



    public void loadSummary(){
        // Uses heroId, which is still empty if no load has succeeded yet.
        new ApiRequest(this,new SummaryCallback(this)).request(heroId,"slim_sm");
    }

    public void submitRecord(String weight,String heat,String content,boolean casuaOrSlim){
        // The record is tagged with the current slimIndex. casuaOrSlim is only stored on the
        // callback.
        new ApiRequest(this,new RecordCallback(this,casuaOrSlim)).submit(slimIndex,weight,heat,content);
    }

    /**
     * The action field picks the page to open. An unknown or empty action returns without starting
     * anything.
     */
    public void handleAction(JSONObject path){
        String courseId = JsonHelper.optString(path,"course_id");
        String action = JsonHelper.optString(path,"action");
        Intent intent = new Intent();
        switch (action){
            case "inroom":
                intent.setClass(getActivityContext(), RunInActivity.class);
                break;
            case "outroom":
                // The outdoor run needs GPS; without it the user gets a toast and no page opens.
                if(CommonUtils.isGpsEnabled(getActivityContext())) {
                    intent.setClass(getActivityContext(), RunOutActivity.class);
                } else {
                    ToastUtil.showText(getActivityContext(),getResources().getString(R.string.run_out_gps_close));
                    return;
                }
                break;
            case "course":
                if(!TextUtils.isEmpty(courseId))
                {
                    intent.setClass(getActivityContext(), ACTutorialInfo.class);
                    intent.setData(Uri.parse("file:///android_asset/course_detail.html"));
                    // course_id must be numeric, because Integer.parseInt throws
                    // NumberFormatException on any other non-empty text.
                    intent.putExtra("courseId", Integer.parseInt(courseId));
                    intent.putExtra("join", 0);
                    intent.putExtra("ishaveJoin", true);
                }else {
                    showToastMessage("课程数据错误");
                    return;
                }
                break;
            case "meal":
                intent.setClass(getActivityContext(), ACDietWithPager.class);
                break;
            case "world":
                intent.setClass(getActivityContext(), ACCircuit.class);
                break;
            default:
                return;

        }
        // Reached only when a case has set a target class; every failing branch returns before
        // this point.
        startActivity(intent);
    }


    @Override
    public void applyStatusBarStyle() {
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.color_new_slim));
    }

    /**
     * Keeps the field and the label in step, so later reads of score match what is shown.
     */
    public void showScore(int score){
        this.score = score;
        tvSlimScore.setText(score+"");
    }

    @OnClick({R.id.ll_start_feed,R.id.ll_start_weight,R.id.ll_start_score})
    public  void onControl(View v){
       if( v.getId() == R.id.ll_start_feed ){
           if(!TextUtils.isEmpty(heroId)){
               Intent intent = new Intent(getActivityContext(), ACFeedList.class);
               intent.putExtra("hero_id",heroId);
               startActivity(intent);
           }
       }else if (v.getId() == R.id.ll_start_weight){
           Intent intent = new Intent(getActivityContext(), ACRecordFat.class);
           startActivity(intent);
       }else if (v.getId() == R.id.ll_start_score){
           Intent intent = new Intent(getActivityContext(),ACFlashFitTopList.class);
           intent.putExtra("hero_id",heroId);
           // The list page gets the hero id and the TodayRank route, so it can open on today's
           // ranking.
           intent.putExtra("route","TodayRank");
           startActivity(intent);
       }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_newslim, menu);
        // action_plan is hidden when the current day equals the plan length, e.g. 21/21. It is
        // also hidden before any load, when both values are 0.
        if(slimDays==slimIndex){
            menu.findItem(R.id.action_plan).setVisible(false);
        }else {
            menu.findItem(R.id.action_plan).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId()== R.id.action_diet){
            startActivity(new Intent(getActivityContext(), ACDietWithPager.class));
        }
        else if(item.getItemId()== R.id.action_plan){
            startActivity(new Intent(getActivityContext(), ACTomorrowPlan.class));
        } else if(item.getItemId() ==  R.id.action_reset)
        {
            showResetDialog("立即重新开始本瘦身计划?");

        }
        // super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns whether the unread marker was already cleared today, and always marks it read. The
     * first call on a new day-of-month stores that day and returns false; later calls that day
     * return true.
     */
    public boolean isTodayRead(Context context) {

        boolean isRead = false;


        SharedPreferences sp = context.getSharedPreferences("slim", Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int last_day = sp.getInt("last_day", -1);

        if(day == last_day) {
            isRead = sp.getBoolean("isread", false);
            // commit writes synchronously, so the next call sees the updated values.
            sp.edit().putBoolean("isread",true).commit();
        }else {
            sp.edit().putInt("last_day", day).commit();
            sp.edit().putBoolean("isread",true).commit();
        }
        return isRead;
    }

    @Override
    protected void onDestroy() {

        // Unregistering stops further RefreshEvents from reaching this activity. Dismissing the
        // popup keeps no window attached to the destroyed activity.
        EventBus.getDefault().unregister(this);
        if(followPopup!=null){
            followPopup.dismiss();
            followPopup = null;
        }

        super.onDestroy();
    }
    /** TodaySMInfo's answer: the plan is shown, or the errmsg and the retry. */
    static class LoadCallback implements Response.Listener<JSONObject> {
        final ACSlimActivity activity;

        LoadCallback(ACSlimActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            JSONObject data = response.optJSONObject("data");
            // A failed answer or one without data shows the error and the retry button. The
            // overlay stays up, so the page is not filled.
            if (!JsonHelper.isSuccess(response) || data == null) {
                activity.showJsonToast(response);
                activity.showRetry();
                return;
            }
            // The overlay is hidden before applyData runs, and shown again with retry if parsing
            // throws.
            activity.fmLoadview.setVisibility(View.GONE);
            try {
                activity.applyData(data);
            } catch (JSONException e) {
                e.printStackTrace();
                activity.fmLoadview.setVisibility(View.VISIBLE);
                activity.showRetry();
            }
        }
    }

    /**
     * A network failure takes the same retry path as a bad answer.
     */
    static class LoadErrorCallback implements Response.ErrorListener {
        final ACSlimActivity activity;

        LoadErrorCallback(ACSlimActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            activity.showVolleyError(error);
            activity.showRetry();
        }
    }

    /**
     * fmLoadview is left as it is, so the overlay keeps covering the content with only the reload
     * button on it.
     */
    void showRetry() {
        conProgressbar.setVisibility(View.GONE);
        btRelaod.setVisibility(View.VISIBLE);
    }

    /** The day's cards again, after reloadMeals cleared them. */
    static class ReloadCallback extends LoadCallback {
        ReloadCallback(ACSlimActivity activity) {
            super(activity);
        }
    }

    /** The plan's summary: its finish text when the plan is over. */
    static class SummaryCallback implements Response.Listener<JSONObject> {
        final ACSlimActivity activity;

        SummaryCallback(ACSlimActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Both missing data and missing finish_info give null, and then nothing is shown.
            JSONObject finish = response.optJSONObject("data") == null ? null : response.optJSONObject("data").optJSONObject("finish_info");
            if (finish != null) activity.showToastMessage(JsonHelper.optString(finish, "desc"));
        }
    }

    /** A weight record was saved: the header is loaded again. */
    static class RecordCallback implements Response.Listener<JSONObject> {
        final ACSlimActivity activity;
        final boolean casuaOrSlim;

        RecordCallback(ACSlimActivity activity, boolean casuaOrSlim) {
            this.activity = activity;
            this.casuaOrSlim = casuaOrSlim;
        }

        @Override
        public void onResponse(JSONObject response) {
            // On success the whole page is loaded again, so header and cards show the new record.
            if (JsonHelper.isSuccess(response)) activity.loadData();
            else activity.showJsonToast(response);
        }
    }

    /** A meal's score goes to the stand-in (a perfect meal shows the diamond popup); a sport opens its page. */
    static class SlimPresenterCallback extends PresenterCallback {
        final ACSlimActivity activity;

        SlimPresenterCallback(ACSlimActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view, JSONObject item, Object... view_tag) {
            // view_tag[0] names the card's section. Only sports cards lead to handleAction, which
            // reads action and course_id from the item.
            if (item != null && view_tag.length > 0 && "sports".equals(view_tag[0])) activity.handleAction(item);
        }

        @Override
        public void onViewToggled(View view, boolean isChecked, JSONObject item, final Object... view_tag) {
            // Acts only on a check, with an item present and no score yet. A meal that already has
            // a score is ignored.
            if (!isChecked || item == null || !TextUtils.isEmpty(JsonHelper.optString(item, "score"))) return;
            // The toggled button decides the rating: rb_meal_perfect sends "perfect", and any
            // other button sends "more".
            final boolean perfect = view.getId() == R.id.rb_meal_perfect;
            final JSONObject meal = item;
            new ApiClient(activity, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONObject data = response.optJSONObject("data");
                    if (!JsonHelper.isSuccess(response) || data == null) {
                        activity.showJsonToast(response);
                        return;
                    }
                    // The follower and the new score are shown only after the server accepts the
                    // rating.
                    activity.mealPresenter.addFollower((String) view_tag[0], meal, perfect);
                    activity.showScore(JsonHelper.optInt(data, "score"));
                    // Only a perfect rating shows the popup.
                    if (perfect) activity.showFollowPopup(0, true);
                }
            }).submitMealScore(activity.slimIndex, (String) view_tag[0], perfect ? "perfect" : "more", JsonHelper.optString(item, "comment_id"));
        }
    }

    static class DismissPopupRunnable implements Runnable {
        final ACSlimActivity activity;

        DismissPopupRunnable(ACSlimActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Checks that the popup still exists, since onDestroy may have cleared the field
            // before this delayed run.
            if (activity.followPopup != null && activity.followPopup.isShowing()) activity.followPopup.dismiss();
        }
    }

    /** Restarts the plan at the stand-in, then loads it again from day 1. */
    static class ResetConfirmListener implements DialogInterface.OnClickListener {
        final ACSlimActivity activity;

        ResetConfirmListener(ACSlimActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            new ApiClient(activity, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // On success the page is loaded again from the server; otherwise the server's
                    // message is shown.
                    if (JsonHelper.isSuccess(response)) activity.loadData();
                    else activity.showJsonToast(response);
                }
            }).resetSlimSm();
        }
    }

    static class ResetCancelListener implements DialogInterface.OnClickListener {
        final ACSlimActivity activity;

        ResetCancelListener(ACSlimActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** Leaves the plan's screen. */
    static class QuitConfirmListener implements DialogInterface.OnClickListener {
        final ACSlimActivity activity;

        QuitConfirmListener(ACSlimActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes this screen.
            activity.finish();
        }
    }
}
