/*
 * Draws one stop on a circuit route map and an optional floating tip beside it. bindCity must run
 * first: it stores the city and picks the passed, current or locked look by comparing codes, and
 * showRankTip returns early without it. showRankTip builds the tip text from ranking JSON, adds
 * the tip to this view's RelativeLayout parent and positions it once layout has run. toggleTip and
 * setTipVisible change only the latest tip.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircuitAvatar extends RelativeLayout {

    private LayoutInflater inflater;

    private CircuitCity city;
    private int currentCityCode = 1;
    View rootView;

    private static final String TAG = "Avatar";

    public CircuitAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this as root makes rootView this view itself, which holds the inflated
        // children.
        rootView = inflater.inflate(R.layout.view_circuit_avatar, this);
    }

    public CircuitAvatar(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_circuit_avatar, this);
    }

    public void bindCity(CircuitCity city, int currentCityCode) {
        this.city = city;
        this.currentCityCode = currentCityCode;
        ImageView cityIcon = (ImageView) rootView.findViewById(R.id.city_icon);
        Avatar avatar = (Avatar)rootView.findViewById(R.id.avatar);
        View avatarBg = rootView.findViewById(R.id.avatar_bg);
        View cityIconCurr = rootView.findViewById(R.id.city_icon_curr);

        TextView cityTip = (TextView)rootView.findViewById(R.id.city_tip);
        int resId = R.mipmap.circuit_city_beijing;
        // City codes act as positions along the route: a code below the current one is a passed
        // city with its own icon, an equal code is the runner's position, and a higher code is
        // locked.
        if (city.cityCode < currentCityCode) {
            // The icon is resolved by resource name at runtime, so an icon value of x needs a
            // mipmap named circuit_city_x.
            resId = getContext().getResources().getIdentifier("circuit_city_" + city.icon, "mipmap", getContext().getPackageName());
            cityIcon.setVisibility(VISIBLE);
            avatar.setVisibility(GONE);
            avatarBg.setVisibility(GONE);
            cityIconCurr.setVisibility(GONE);
        } else if (city.cityCode == currentCityCode) {
            cityIcon.setVisibility(INVISIBLE);
            avatar.setVisibility(VISIBLE);
            avatarBg.setVisibility(VISIBLE);
            // User type 2 gets the friend marker; every other type gets the own-position marker.
            avatarBg.setBackgroundResource(AppConfig2.getUserType() !=2 ? R.mipmap.ic_run_postion_my: R.mipmap.ic_run_postion_friend);
            cityIconCurr.setVisibility(VISIBLE);
            avatar.setAvatar(AppConfig2.getAvatar());
            resId = R.mipmap.circuit_city_current;
        } else if (city.cityCode > currentCityCode) {
            resId = R.mipmap.circuit_city_locked;
            cityIcon.setVisibility(VISIBLE);
            avatar.setVisibility(GONE);
            avatarBg.setVisibility(GONE);
            cityIconCurr.setVisibility(GONE);
        }
        cityIcon.setImageResource(resId);

        TextView cityName = (TextView) rootView.findViewById(R.id.city_name);
        // When the city and country names differ, the label joins them as country·city; otherwise
        // the single name is shown once.
        if (!city.cityName.equals(city.countryName)) {
            cityName.setText(city.countryName + "·" + city.cityName);
        } else {
            cityName.setText(city.cityName);
        }
    }


    TextView tipView;

    public void showRankTip(final boolean isCurrent, JSONObject data, ArrayList<CircuitCity> cityList, final int xAnchor, final int yAnchor) {
        if (city == null)
            return;
        int cityCode = data.optInt("location_city");

        // The next code is capped at the list size: with 10 cities and code 10 the next code stays
        // 10, which selects the fixed end-of-route text below.
        int nextCityCode = (cityCode + 1) > cityList.size() ? cityList.size() : (cityCode + 1);
        int myRanking = data.optInt("my_ranking");
        final RelativeLayout parent = (RelativeLayout) rootView.getParent();

        final LinearLayout cityParent = (LinearLayout) rootView.findViewById(R.id.city_parent);

        final ImageView cityIcon = (ImageView) rootView.findViewById(R.id.city_icon);
        tipView = (TextView) inflater.inflate(R.layout.view_circuit_tip, null);
        try {
            JSONArray worldCityArray = data.optJSONArray("wrold_city");
            // Entries are indexed by city code minus one; an index past the array end throws
            // JSONException, which is logged, and the tip is still added without text set here.
            JSONObject worldCity = worldCityArray.getJSONObject(city.cityCode - 1);
            String tip = null;
            int pass = worldCity.optInt("run_cnt");
            double myMetre = data.optDouble("my_metre");
            // For the current city the tip gives the kilometres left to the next city, e.g.
            // nextCityDistance 5200 and my_metre 1700 give 3.5; other cities show the run_cnt
            // arrival count, or a fixed text at zero.
            tip = isCurrent ?
                    (nextCityCode == cityCode ? "敬请期待\n下一个城市" :"距离" + cityList.get(nextCityCode - 1).cityName + "还有\n" + formatDistance((cityList.get(cityCode - 1).nextCityDistance - myMetre) / 1000) + "公里")
                    : (pass == 0 ? "无人抵达" : "已有" + pass + "人抵达");
            tipView.setText(tip);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        parent.addView(tipView);
        cityIcon.post(new Runnable() {
            @Override
            public void run() {
                LayoutParams lp = (LayoutParams) tipView.getLayoutParams();
                // Runs in a posted runnable so that sizes are measured. The tip's right edge lands
                // at xAnchor, shifted right by half the width difference between the city
                // container and its icon, less 2dp.
                lp.leftMargin = xAnchor - tipView.getMeasuredWidth() + (cityParent.getMeasuredWidth() - cityIcon.getMeasuredWidth()) / 2 - CommonUtils.dpToPx(2.0F);
                lp.topMargin = yAnchor + CommonUtils.dpToPx(6.0F);
                tipView.setLayoutParams(lp);
                // Tips for non-current cities start hidden and appear only through toggleTip or
                // setTipVisible.
                tipView.setVisibility(isCurrent ? VISIBLE : GONE);
            }
        });

    }

    private String formatDistance(double d) {
        // Keeps at most two decimals, e.g. 3.456 becomes 3.46, and zero prints as 0.
        return d == 0 ? "0" : new DecimalFormat("#.##").format(d);
    }

    public void toggleTip() {
        if (tipView != null) {
            if (tipView.getVisibility() == VISIBLE)
                tipView.setVisibility(GONE);
            else
                tipView.setVisibility(VISIBLE);
        }
    }

    public void setTipVisible(boolean isVisible) {
        if (tipView != null) {
            tipView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }
}
