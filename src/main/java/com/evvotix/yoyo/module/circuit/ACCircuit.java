/*
 * Shows a large scrollable city-circuit map, places one avatar per circuit city on it, and lets
 * the user open a city's ranking and start a run from it. onCreate sizes the map image. After
 * layout it scrolls to the user's city using map data cached in AppState's store, then fetches
 * fresh data, caches it again and uses it to place the avatars. City coordinates are in a 9968 by
 * 5632 reference space scaled to the displayed map, and city numbers are 1-based positions in the
 * cities list. Tapping a reachable city goes through enterCity, which records the choice in
 * CircuitManager and stores the city code that onClick later sends to the run screen.
 */
package com.evvotix.yoyo.module.circuit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.CircuitAvatar;
import com.evvotix.yoyo.common.control.MKScrollView;
import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.bitmap.BitmapUtils;
import com.evvotix.yoyo.module.circuit.run.RankingController;
import com.evvotix.yoyo.module.circuit.run.RankingDialog;
import com.wq.runlibrary.run.media.RunPlayer;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ACCircuit extends BaseACCompat implements RankingDialog.ClickCallback {

    private static final String TAG = "ACCircuit";
    /**
     * City code of the last city opened through enterCity; onClick passes it as the cityId extra
     * to RunInActivity, and it stays 1 until a city is tapped.
     */
    private int selectedCityCode=1;
    private RunPlayer runPlayer=null;
    /**
     * 1-based position in cities of the user's current city, taken from location_city in the
     * server data; addCityAvatar compares each avatar's city number against it to choose its click
     * behaviour.
     */
    private int locationCityId = 1;
    /**
     * One avatar per city, appended in cities order, so after one showCircuitData pass
     * avatars.get(i) belongs to city number i + 1.
     */
    private ArrayList<CircuitAvatar> avatars = new ArrayList<>();
    private ArrayList<CircuitCity> cities = null;
    /**
     * Decoded map image, kept so onDestroy can recycle it.
     */
    private Bitmap mapBitmap = null;
    private RankingController cityRunHelper = null;//城市地图，排行榜关联工具类
    @Bind(R.id.map)
    ImageView mMap;
    @Bind(R.id.h_scrollview)
    MKScrollView mHScrollView;
    @Bind(R.id.v_scrollview)
    ScrollView mVScrollView;
    @Bind(R.id.mapParent)
    RelativeLayout mMapParent;
    @Bind(R.id.txt_title)
    TextView mTxtTitle;
    @Bind(R.id.ac_circuit_root)
    RelativeLayout mRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and the fullscreen flag are set before setContentView, because
        // window features cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_circuit);
        ButterKnife.bind(this);
        runPlayer=new RunPlayer(getApplicationContext());
        // Shared city list; its order defines the 1-based city numbers used throughout this
        // screen.
        cities = AppState.getCircuitCities();


        initMap();
    }

    @Override
    public void applyStatusBarStyle() {

    }

    private void initMap() {
        mVScrollView.setSmoothScrollingEnabled(true);
        mHScrollView.setSmoothScrollingEnabled(true);
        mHScrollView.setChildScrollView(mVScrollView);
        mapBitmap = BitmapUtils.decodeResource(R.mipmap.circuit_map, 1, Bitmap.Config.ALPHA_8);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMap.getLayoutParams();
        // Aspect ratio truncated to three decimals through integer math: a 1500 by 1100 bitmap
        // gives 1500000 / 1100 = 1363, so ratio is 1.363.
        double ratio = mapBitmap.getWidth() * 1000 / mapBitmap.getHeight() / 1000.0;
        // The map is 2.2 screens tall and its width follows the ratio: a 1920-pixel screen gives a
        // height of 4224 and, at 1.363, a width of 5757.
        layoutParams.height = (int) (AppConfig2.getScreenHeight() * 2.2);
        layoutParams.width = (int) (ratio * layoutParams.height);
        mMap.setLayoutParams(layoutParams);
        Logger.info(TAG, layoutParams.width + "," + layoutParams.height);
        mMap.setImageBitmap(mapBitmap);

        // Deferred until after the pending layout so the scroll views already hold the resized
        // map; the cached position is applied at once, and the network result may move the view
        // again later.
        mMap.post(new Runnable() {
            @Override
            public void run() {

                centerOnUserCity(layoutParams.width, layoutParams.height);
                loadMapData(layoutParams.width, layoutParams.height);
            }
        });
    }

    /**
     * Jumps without animation to the user's city, using data saved by an earlier loadMapData
     * response. With no usable cache it scrolls to half the map width and height; a missing or
     * unknown location_city makes cities.get fail, which is logged and leaves the scroll
     * unchanged.
     */
    private void centerOnUserCity(int mapWidth, int mapHeight) {
        JSONObject dataObj = null;
        try {
            dataObj = new JSONObject(AppState.getStore().getValue("SYS_CIRCUIT_MAP_DATA"));
        } catch (JSONException e) {
            Logger.logException(e);
        } catch (NullPointerException ex) {
            Logger.logException(ex);
        }
        if (dataObj == null) {
            scrollToPosition(mapWidth / 2, mapHeight / 2);
            return;
        }
        try {
            int location_city = dataObj.optInt("location_city");
            CircuitCity location = cities.get(location_city - 1);
            // Scale the reference coordinate to display pixels, then subtract half the screen so
            // the city lands mid-screen: x 4984 on a 5757-wide map gives 2878, and minus 540 on a
            // 1080-wide screen that is 2338.
            int cityX = (int) (location.x * mapWidth / 9968.0f);
            int cityY = (int) (location.y * mapHeight / 5632.0f);
            int scrollX = cityX - AppConfig2.getScreenWidth() / 2;
            int scrollY = cityY - AppConfig2.getScreenHeight() / 2;
            scrollToPosition(scrollX, scrollY);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Applies fresh server data. locationCityId must be set before the loop, because each
     * addCityAvatar call reads it when binding and again when its posted runnable runs. The title
     * shows run_day_cnt as the day count.
     */
    private void showCircuitData(int mapWidth, int mapHeight, JSONObject data) {
        if (data == null) return;
        locationCityId = data.optInt("location_city");
        int runDay = data.optInt("run_day_cnt");
        int my_ranking = data.optInt("my_ranking");
        int my_metre = data.optInt("my_metre");

        for (CircuitCity city :
                cities) {
            addCityAvatar(mapWidth, mapHeight, city, data);
        }
        mTxtTitle.setText("第" + runDay + "天");
    }

    /**
     * Each scroll view moves along one axis: the vertical view takes y and the horizontal view
     * takes x.
     */
    private void scrollToPosition(float x, float y) {
        mVScrollView.scrollTo(0, (int) y);
        mHScrollView.scrollTo((int) x, 0);
    }

    private void smoothScrollToPosition(float x, float y) {

        mVScrollView.smoothScrollTo(0, (int) y);
        mHScrollView.smoothScrollTo((int) x, 0);
    }

    @OnClick(2131689655)
    public void onBtnBack() {
        finish();
    }

    /**
     * Adds a hidden avatar for one city and, once it is measured, centres it on the city's scaled
     * point. Its behaviour depends on how the city number compares with locationCityId. The
     * current city gets a smooth scroll, a shown tip and a tap that opens the city. Later cities
     * get a tip that a tap toggles. Earlier cities just open on tap.
     */
    private void addCityAvatar(final int mapWidth, final int mapHeight,
                               final CircuitCity city, final JSONObject data) {
        final CircuitAvatar avatar = new CircuitAvatar(this);
        avatars.add(avatar);

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        mMapParent.addView(avatar, layoutParams);
        // Kept invisible until its post runs, because its margins depend on the measured size and
        // it would otherwise flash at the parent's top-left corner.
        avatar.setVisibility(View.INVISIBLE);
        avatar.bindCity(city, locationCityId);
        avatar.post(new Runnable() {
            @Override
            public void run() {
                int cityX = (int) (mapWidth * city.x / 9968.0f);
                int cityY = (int) (mapHeight * city.y / 5632.0f);
                //cityX, cityY为头像中心点距离地图左上角的位置
                layoutParams.leftMargin = cityX - avatar.getMeasuredWidth() / 2;
                layoutParams.topMargin = cityY - avatar.getMeasuredHeight() / 2;
                avatar.setLayoutParams(layoutParams);
                avatar.setVisibility(View.VISIBLE);

                // 1-based city number, matching location_city from the server.
                final int cityIndex = cities.indexOf(city) + 1;

                if (locationCityId == cityIndex) {
                    // leftMargin plus half the avatar width is cityX again, so this centres the
                    // screen on the city the same way centerOnUserCity does, but animated.
                    int scrollX = layoutParams.leftMargin - AppConfig2.getScreenWidth() / 2 +
                            avatar.getMeasuredWidth() / 2;
                    int scrollY = layoutParams.topMargin - AppConfig2.getScreenHeight() / 2 +
                            avatar.getMeasuredHeight() / 2;
                    smoothScrollToPosition(scrollX, scrollY);
                    avatar.showRankTip(true, data, cities, layoutParams.leftMargin, layoutParams.topMargin);
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点城市
                            enterCity(city);
                        }
                    });
                } else if (cityIndex > locationCityId) {
                    avatar.showRankTip(false, data, cities, layoutParams.leftMargin, layoutParams.topMargin);
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The comparison is made again at tap time, against the field's value
                            // at that moment.
                            if (cityIndex > locationCityId) {
                                avatar.toggleTip();//显示tip和关闭tip
                                // Closes the tip of every other later city: avatars index i is
                                // city i + 1, so starting at locationCityId skips the current and
                                // earlier cities, and the tapped city's own index is passed over.
                                for (int i = locationCityId; i < avatars.size(); i++) {
                                    if (i + 1 != cityIndex) {
                                        avatars.get(i).setTipVisible(false);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点城市
                            enterCity(city);
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests the circuit home data and uses only a successful response. Its data object is
     * cached under the key that centerOnUserCity reads, and then the avatars are built; a failed
     * response leaves the map with no avatars.
     */
    private void loadMapData(final int mapWidth, final int mapHeight) {

        new ApiClient(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonHelper.isSuccess(response)) {

                    try {
                        JSONObject data = response.getJSONObject("data");
                        AppState.getStore().putValue("SYS_CIRCUIT_MAP_DATA", data.toString());
                        showCircuitData(mapWidth, mapHeight, data);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            }
        }).getWorldHomeInfo();
    }

    /**
     * Records the chosen city for the run and detail screens: ACWorldRunDetail reads
     * currLocationCity and CircuitManager.selectedCity, and onClick reads selectedCityCode. Each
     * tap creates a new RankingController, loads it with true and sets this activity as its click
     * callback.
     */
    private void enterCity(final CircuitCity city) {//点地铁站

        cityRunHelper=new RankingController(ACCircuit.this);
        city.currLocationCity = locationCityId;
        CircuitManager.getInstance().selectedCity = city;
        selectedCityCode=city.cityCode;
        cityRunHelper.load(true,city.cityCode);
        cityRunHelper.setClickCallback(ACCircuit.this);


    }

    /**
     * Releases the ranking controller, recycles the map bitmap and shuts down the player; the gc
     * and finalization calls only ask the runtime to reclaim memory sooner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cityRunHelper != null) {
            cityRunHelper.destroy();
            cityRunHelper = null;
        }
        mMap = null;
        if (mapBitmap != null) {
            mapBitmap.recycle();
            mapBitmap = null;
        }
        if (runPlayer != null) runPlayer.onDestroy();
        runPlayer = null;
        System.gc();
        System.runFinalization();
    }

    /**
     * ClickCallback handler for the run buttons. runIn starts RunInActivity with tag 4 and the
     * selected city code. runOut needs GPS on; otherwise a toast is shown and the screen stays
     * open. Both successful paths, and any other id, finish this activity. Tags 3 and 4 are the
     * values ACWorldRunDetail tests on record.tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.world_buttons_runIn:
                AppUtil.startBridgeActivity(ACCircuit.this, new Intent(ACCircuit.this,
                        RunInActivity.class).putExtra("tag", 4).putExtra("cityId",selectedCityCode));
                break;
            case R.id.world_buttons_runOut:
                if(!isGpsEnabled(ACCircuit.this)){
                    AppUtil.showToastSafe(ACCircuit.this,getResources().getString(R.string.run_out_gps_close));
                    return;
                }
                startActivity(new Intent(ACCircuit.this,RunOutActivity.class)
                        .putExtra("tag", 3));
                break;
            default:
                break;
        }
        finish();
    }
    /**
     * True only when the GPS location provider is enabled.
     */
    public final boolean isGpsEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean isGps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNet = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGps;

    }
}
