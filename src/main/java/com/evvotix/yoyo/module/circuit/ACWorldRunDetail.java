/*
 * Shows the result of one circuit run: the RunRecord passed as the record extra, the user's
 * distance toward the next city, a map of the run, and a warning when the server flagged the run.
 * It relies on CircuitManager state set elsewhere: selectedCity from ACCircuit.enterCity, and
 * runRecord for the accumulated city distance. updateProgress, refreshMap and rank read that state
 * again. Text views are addressed by their txList index.
 */
package com.evvotix.yoyo.module.circuit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.circuit.run.RankingController;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.wq.runlibrary.run.runin.view.RunInHouseMapView;

import java.util.ArrayList;
import java.util.List;

/**
 * 环游城市 的跑步记录详情 ACWorldRunDetail
 */
public class ACWorldRunDetail extends BaseAC {

    private static final String TAG = "ACWorldRunDetail";
    @Bind({R.id.title_bar_left_tv,R.id.world_user_head_nick, R.id.world_user_head_mileage,
            R.id.world_user_head_time, R.id.worild_progress_text,
            R.id.wrold_station_prev,R.id.wrold_station_next,
            R.id.worild_progress_text_all})
    List<TextView> txList;
    @Bind(R.id.world_user_head_pic)
    Avatar userPic;
    /**
     * Ranking controller, used for loadToday when the city target is reached and for the trophy
     * button.
     */
    private RankingController runModel;
    @Bind(R.id.map)
    RunInHouseMapView mapWrap;
    @Bind(R.id.wrold_run_progress)
    ProgressBar progressBar;

    @Bind(R.id.tv_warn)
    TextView mTextWarn;

    RunRecord record = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_worild_detail);
        ButterKnife.bind(this);
        showRecord();
    }

    private void showRecord() {
        record = getIntent().getParcelableExtra("record");
        runModel=new RankingController(this);
        userPic.setAvatar(AppConfig2.getAvatar());

        txList.get(1).setText(AppConfig2.getNick());//昵称

        CircuitCity currentCity = CircuitManager.getInstance().selectedCity;//地铁站中心地铁城市
        ArrayList<CircuitCity> cities = AppState.getCircuitCities();//城市地铁站的list
        try {
            // metre is a string in metres, shown as kilometres to two places, so "5230" becomes
            // 5.23; a non-numeric value is logged and the mileage view is left unchanged.
            txList.get(2).setText(CommonUtils.formatTwoDecimals(Float.parseFloat(record.metre) / 1000 + ""));
        } catch (Exception e) {
            Logger.logException(e);
        }
        txList.get(3).setText(CommonUtils.formatTimeSeconds(record.second));
        if (currentCity != null) {
            txList.get(5).setText(currentCity.cityName);
        } else {
            txList.get(5).setText("");
        }
        // cityCode is 1-based, so cities.get(cityCode) is the next city in the list; for the last
        // city, or when no city is selected, the next-station text is a fixed placeholder instead.
        if (currentCity != null && currentCity.cityCode < cities.size()) {
            CircuitCity nextCity = cities.get(currentCity.cityCode);//下一站位置
            txList.get(6).setText(""+nextCity.cityName);
        } else {
            txList.get(6).setText("敬请期待");
        }
        if (CircuitManager.getInstance().runRecord != null &&
                !TextUtils.isEmpty(CircuitManager.getInstance().runRecord.city_metre)) {
            // city_metre is the accumulated distance in the current city. The displayed amount is
            // capped at the distance to the next city, and the target is shown in whole
            // kilometres, so 12500 against 10000 gives 10.00/10.
            double metre = Double.parseDouble(CircuitManager.getInstance().runRecord.city_metre);
            double nextDistance = currentCity != null ?
                    currentCity.nextCityDistance : 0;
            String progressString;
            if (metre - nextDistance > 0) {
                progressString = "" + CommonUtils.formatTwoDecimals(nextDistance / 1000 + "");
            } else {
                progressString = "" + CommonUtils.formatTwoDecimals(metre / 1000 + "");
            }
            txList.get(4).setText(progressString + "/"+((int)(nextDistance/1000.0))+"公里");
            updateProgress(metre, nextDistance);
        }
        refreshMap();
        //后台系统反作弊功能信息
        if (!TextUtils.isEmpty(record.rule) && "0".equals(record.rule)) {
            mTextWarn.setVisibility(View.VISIBLE);
            DialogUtils.showDialogSafely(ACWorldRunDetail.this,
                    "系统检查到此次跑步数据异常,此次跑步记录不会被计入排行榜数据和开启城市地图的数据。",
                    null, null, "知道了", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }
            );
        } else {
            mTextWarn.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the run on the map only when a city is selected. The user is set first, then the
     * city's map is initialised. The refresh argument depends on record.tag: 0 for tag 3, the
     * parsed step for tag 4, and no refresh for any other tag.
     */
    private void refreshMap(){
        if (CircuitManager.getInstance().selectedCity != null) {
            mapWrap.InitUser(AppConfig2.getUserId(), AppConfig2.getAvatar(), AppConfig2.getGender());
            try {
                mapWrap.iniWorldMapView(CircuitManager.getInstance().selectedCity.cityCode);
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (record.tag == 3) {
                mapWrap.Refresh(0);
            } else if (record.tag == 4) {
                mapWrap.Refresh(Integer.parseInt(record.step));
            }
        }
    }

    /**
     * Turns distance into a 0 to 100 bar. Below the target the value is metre / nextDistance, so
     * 2500 of 10000 gives 25; at or past a nonzero target it stays 1 and shows 100. A zero target
     * hides the ratio text, shows the total distance in view 7 and sets the bar to half.
     */
    private void updateProgress(double metre, double nextDistance) {
        float progress = 1;
        if (nextDistance - metre > 0) {
            progress = (float) (metre / nextDistance);
        } else if (nextDistance == 0) {
            txList.get(4).setVisibility(View.GONE);
            txList.get(7).setVisibility(View.VISIBLE);
            txList.get(7).setText("您已经跑了"+CommonUtils.formatTwoDecimals(metre/1000 + "")+"公里");
            progress = 0.5f;
        }
        progressBar.setProgress(Math.round(100.0f * progress));
        if (CircuitManager.getInstance().selectedCity == null) return;
        int cityCode = CircuitManager.getInstance().selectedCity.cityCode;
        int locationCode = CircuitManager.getInstance().selectedCity.currLocationCity;
        // loadToday is called only when the target is reached in the user's current location city.
        if (progress == 1 && cityCode == locationCode) {
            runModel.loadToday();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The back text reopens ACCircuit and closes this screen. The detail button opens ACRecordTab
     * with the record and a flag of 1 for tag 3 or 2 for tag 4, leaving this screen in the back
     * stack.
     */
    @OnClick({R.id.title_bar_left_tv,R.id.world_run_detail})
    public void done(TextView v){
        switch (v.getId()){
            case R.id.title_bar_left_tv:
                startActivity(new Intent(ACWorldRunDetail.this,ACCircuit.class));
                finish();
                break;
            case R.id.world_run_detail://查询跑步记录路径
                Intent i=new Intent(ACWorldRunDetail.this,ACRecordTab.class);
                Bundle bundle=new Bundle();
                bundle.putParcelable("record",record);
                i.putExtras(bundle);
                if (record.tag == 3) {
                    i.putExtra("flag",1);
                } else if (record.tag == 4) {
                    i.putExtra("flag",2);
                }
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Destroys the controller and the map view; the gc calls only hint the runtime.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(runModel!=null){
            runModel.destroy();
            runModel=null;
        }
        if (mapWrap != null) {
            mapWrap.onDestroy();
            mapWrap = null;
        }
        if (userPic != null) {
            userPic = null;
        }
        System.gc();
        System.runFinalization();
    }

    /**
     * Opens the ranking for the selected city, passing false where ACCircuit.enterCity passes
     * true; it does nothing when no city is selected.
     */
    @OnClick(R.id.world_rank_trophy)
    public void rank(ImageView v){
        if (CircuitManager.getInstance().selectedCity == null) return;
        runModel.load(false,CircuitManager.getInstance().selectedCity.cityCode);
    }
}
