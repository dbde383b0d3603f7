package com.evvotix.yoyo.module.flashfit.newslim;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.UserSession;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.CircleTransform;
import com.evvotix.yoyo.common.util.GpsUtil;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.StatusBarUtils;
import com.evvotix.yoyo.common.util.ToastUtil;
import com.evvotix.yoyo.module.circuit.ACCircuit;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.flashfit.ACFeedList;
import com.evvotix.yoyo.module.flashfit.ACFlashFitTopList;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.flashfit.presenter.PresenterCallback;
import com.evvotix.yoyo.module.flashfit.presenter.SlimMealPresenter;
import com.evvotix.yoyo.module.flashfit.presenter.SlimSportsPresenter;
import com.evvotix.yoyo.module.mine.ACRecordFat;
import com.evvotix.yoyo.module.run.view.ACRunIn;
import com.evvotix.yoyo.module.run.view.ACRunOut;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the current slimming plan. The header shows the day, weight change and score, and
 * sports and meal cards are built below it from one server response.
 */
public class ACSlimActivity extends BaseACCompat{

    @Bind(R.id.ll_slim_content)
    LinearLayout llSlimContent;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.conProgressbar)
    ProgressBar conProgressbar;
    @Bind(R.id.ll_meal_content)
    LinearLayout llMealContent;
    String heroId = "";
    @Bind(R.id.bt_relaod)
    Button btRelaod;
    @Bind(R.id.fm_loadview)
    FrameLayout fmLoadview;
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
    SlimMealPresenter mealPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slim);
        // Must run after setContentView, because the binder looks up required views in the
        // inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        de.greenrobot.event.c.a().a(this);
        initActionBar();
        loadData();


        tvMyNickName.setText(UserSession.getNickname());
        com.bumptech.glide.m.a(ACSlimActivity.this).a(UserSession.getAvatarUrl())
                .a(new com.bumptech.glide.d.g[]{new CircleTransform(ACSlimActivity.this)}).a(ivMyAvatar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isTodayRead also marks today as read, so the unread dot shows only on the first resume
        // of each day.
        if(!isTodayRead(this)) {
            viewUnread.setVisibility(View.VISIBLE);
        }else {
            viewUnread.setVisibility(View.INVISIBLE);
        }
    }

    @android.support.a.aj
    public void onEventMainThread(RefreshEvent event){
        if(event.refresh) {
            loadData();
        }
    }

    /**
     * Shows the loading overlay with its progress bar and hides the retry button before the
     * request starts.
     */
    public void loadData(){
        fmLoadview.setVisibility(View.VISIBLE);
        conProgressbar.setVisibility(View.VISIBLE);
        btRelaod.setVisibility(View.GONE);
        new ApiRequest(this,new LoadCallback(this), new LoadErrorCallback(this)).execute();

    }

    @OnClick(R.id.bt_relaod)
    public void btreload(View v){
        loadData();
    }

    @OnClick(R.id.fr_feed_look)
    public void startfeed(View v){
        // heroId is empty until applyData runs, so taps before the first load do nothing.
        if(!TextUtils.isEmpty(heroId)){
            Intent intent = new Intent(getContext(), ACFeedList.class);
            intent.putExtra("hero_id",heroId);
            startActivity(intent);
        }
    }


    /**
     * The container is cleared first so a reload from RefreshEvent or the retry button does not
     * add a second set of cards. getJSONObject throws if hero_info, sports or a meal key is
     * missing. The header fields are already filled in by then.
     */
    public void applyData(JSONObject result) throws JSONException {
        llMealContent.removeAllViews();
        heroId = JsonUtil.getString(result,"hero_id");
        slimDays = JsonUtil.getInt(result,"slim_cnt");
        slimIndex = JsonUtil.getInt(result,"slim_index");
        // For example, slim_index 3 and slim_cnt 21 show "3/21天".
        tvCurrentDay.setText(slimIndex+"/"+slimDays+"天" );
        int state = JsonUtil.getInt(result,"reset");
        score = result.optInt("slim_score");
        String title = result.optString("title");
        updateState(state);
        setTitle(title);
        float incrWeight = JsonUtil.getFloat(result,"incr_weight",0.0f);
        showScore(score);

        // Only a positive change uses the up icon. Zero and negative values use the other icon.
        if(incrWeight>0)
        {
            ivWeight.setImageResource(R.drawable.ic_new_slime_weight_up);
        }else{
            ivWeight.setImageResource(R.drawable.ic_new_slime_weight);
        }
        // The sign is dropped for display, so -1.5 shows "1.5". Exactly 0 shows "0" instead of
        // "0.0".
        if(incrWeight == 0.0f){
            tvSlimWeight.setText("0");
        }else {
            tvSlimWeight.setText(""+Math.abs(incrWeight));
        }

        JSONObject hero_info = result.getJSONObject("hero_info");

        SlimSportsPresenter sportsPresenter = new SlimSportsPresenter(this, llMealContent);
        JSONObject sports = result.getJSONObject("sports");
        // hero_info is added into each section object, which changes the response object, because
        // each presenter gets only its own section.
        sports.put("hero_info",hero_info);
        sportsPresenter.bindSports(sports);

        mealPresenter = new SlimMealPresenter(this,llMealContent);
        JSONObject breakfast = result.getJSONObject("breakfast").put("hero_info",hero_info);
        JSONObject lunch = result.getJSONObject("lunch").put("hero_info",hero_info);
        JSONObject dinner = result.getJSONObject("dinner").put("hero_info",hero_info);
        mealPresenter.bindMeal(breakfast,"breakfast");
        mealPresenter.bindMeal(lunch,"lunch");
        mealPresenter.bindMeal(dinner,"dinner");


        mealPresenter.setCallback(createPresenterCallback());
        sportsPresenter.setCallback(createPresenterCallback());

        // Rebuilds the menu so onCreateOptionsMenu compares the new slimDays and slimIndex.
        invalidateOptionsMenu();
    }
    public PresenterCallback createPresenterCallback(){
        return new SlimPresenterCallback(this);
    }

    PopupWindow followPopup;
    /**
     * One popup is created and then reused. Its size comes from a third of the screen width, and
     * height is about 0.796 of width: a width of 360 gives a height of 286 after the int cast. The
     * message text is set only when the popup is first created.
     */
    public void showFollowPopup(final int curveState, boolean isFollow) {
        View view = getLayoutInflater().inflate(R.layout.f_slim_hero_follow_pop, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.message);
        float width = UserSession.getScreenWidth()/3;
        float height =  0.79646015f*width;
        if(followPopup==null)
        {
             followPopup = new PopupWindow(view,(int)width , (int)height);
            tvMessage.setText("获得钻石");
            followPopup.setAnimationStyle(R.style.dialogSlimHeroFollowAnima);
        } else {
            // PopupWindow.showAtLocation does nothing while the popup is already showing, so it is
            // dismissed first to show it again.
            if(followPopup.isShowing())followPopup.dismiss();
        }
        followPopup.showAtLocation(rootview,Gravity.CENTER,0,0);
        rootview.postDelayed(new DismissPopupRunnable(this),1000);
    }

    int state = 0;
    /**
     * States 1 and 2 both open the reset dialog, each with its own message. Any other value only
     * stores the state and refreshes the menu.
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
        // Back and outside taps cannot close the dialog, so the user must press one of the
        // buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    public void showQuitDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出计划");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new QuitConfirmListener(this));
        builder.setNegativeButton("取消",null);
        builder.create().show();
    }



    public void reloadMeals(){
        llMealContent.removeAllViews();
        new ApiRequest(this,new ReloadCallback(this)).request();
    }



    public void loadSummary(){
        new ApiRequest(this,new SummaryCallback(this)).request(heroId,"slim_sm");
    }

    public void submitRecord(String weight,String heat,String content,boolean casuaOrSlim){
        // Uses slimIndex from the last applyData, which is 0 before the first load.
        new ApiRequest(this,new RecordCallback(this,casuaOrSlim)).submit(slimIndex,weight,heat,content);
    }

    /**
     * outroom goes ahead only with GPS on. course needs a non-empty course_id that parses as an
     * int, or parseInt throws.
     */
    public void handleAction(JSONObject path){
        String courseId = JsonUtil.getString(path,"course_id");
        String action = JsonUtil.getString(path,"action");
        Intent intent = new Intent();
        switch (action){
            case "inroom":
                intent.setClass(getContext(), ACRunIn.class);
                break;
            case "outroom":
                if(GpsUtil.isGpsOpen(getContext())) {
                    intent.setClass(getContext(), ACRunOut.class);
                } else {
                    ToastUtil.show(getContext(),getResources().getString(R.string.run_out_gps_close));
                    return;
                }
                break;
            case "course":
                if(!TextUtils.isEmpty(courseId))
                {
                    intent.setClass(getContext(), ACTutorialInfo.class);
                    intent.setData(Uri.parse("file:///android_asset/course_detail.html"));
                    intent.putExtra("courseId", Integer.parseInt(courseId));
                    intent.putExtra("join", 0);
                    intent.putExtra("ishaveJoin", true);
                }else {
                    showToast("课程数据错误");
                    return;
                }
                break;
            case "meal":
                intent.setClass(getContext(), ACDietWithPager.class);
                break;
            case "world":
                intent.setClass(getContext(), ACCircuit.class);
                break;

        }
        startActivity(intent);
    }


    @Override
    public void applyStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.color_new_slim));
    }

    public void showScore(int score){
        this.score = score;
        tvSlimScore.setText(score+"");
    }

    @OnClick({R.id.ll_start_feed,R.id.ll_start_weight,R.id.ll_start_score})
    public  void onControl(View v){
       if( v.getId() == R.id.ll_start_feed ){
           if(!TextUtils.isEmpty(heroId)){
               Intent intent = new Intent(getContext(), ACFeedList.class);
               intent.putExtra("hero_id",heroId);
               startActivity(intent);
           }
       }else if (v.getId() == R.id.ll_start_weight){
           Intent intent = new Intent(getContext(), ACRecordFat.class);
           startActivity(intent);
       }else if (v.getId() == R.id.ll_start_score){
           Intent intent = new Intent(getContext(),ACFlashFitTopList.class);
           intent.putExtra("hero_id",heroId);
           // hero_id and route are read by ACFlashFitTopList.
           intent.putExtra("route","TodayRank");
           startActivity(intent);
       }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_newslim, menu);
        // The plan item is hidden when the index equals the day count. That includes 0 == 0 before
        // any data has loaded.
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
            startActivity(new Intent(getContext(), ACDietWithPager.class));
        }
        else if(item.getItemId()== R.id.action_plan){
            startActivity(new Intent(getContext(), ACTomorrowPlan.class));
        } else if(item.getItemId() ==  R.id.action_reset)
        {
            showResetDialog("立即重新开始本瘦身计划?");

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first call on a given day returns false, and later calls that day return true. Only the
     * day of the month is stored and compared.
     */
    public boolean isTodayRead(Context context) {

        boolean isRead = false;


        SharedPreferences sp = context.getSharedPreferences("slim", Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // -1 never equals a real day of the month, so the first call ever takes the else branch.
        int last_day = sp.getInt("last_day", -1);

        if(day == last_day) {
            isRead = sp.getBoolean("isread", false);
            // Marks the day as read as a side effect of the check.
            sp.edit().putBoolean("isread",true).commit();
        }else {
            sp.edit().putInt("last_day", day).commit();
            sp.edit().putBoolean("isread",true).commit();
        }
        return isRead;
    }

    @Override
    protected void onDestroy() {

        de.greenrobot.event.c.a().d(this);
        // Dismissed so the popup is not left attached to the window of a destroyed activity.
        if(followPopup!=null){
            followPopup.dismiss();
            followPopup = null;
        }

        super.onDestroy();
    }
}
