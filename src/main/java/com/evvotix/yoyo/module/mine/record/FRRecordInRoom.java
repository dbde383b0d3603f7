/*
 * Shows a run record whose maptype is not 1 or 3: a map view set up from the user and the record's
 * map id or city id, plus end time, duration, calories, distance and average speed. The record and
 * user come from the hosting ACRecordTab, which must hold them when the view is created. For some
 * records, a correction panel lets the user pick a new distance in kilometres to two decimals
 * using three number pickers. The chosen value replaces the record's metre field, updates the
 * label, and is sent to the server when the record has an id. Pending update requests are
 * cancelled when the fragment is destroyed.
 */
package com.evvotix.yoyo.module.mine.record;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;
import com.wq.runlibrary.run.runin.view.RunInHouseMapView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FRRecordInRoom extends BaseFR implements View.OnClickListener {
    /**
     * The tag ACRecordTab uses to find or create this fragment.
     */
    public static String simpleName = FRRecordInRoom.class.getSimpleName();
    /**
     * Also the request-queue tag, so onDestroy can cancel updateDistance requests still pending.
     */
    private static final String LOG_TAG = "FRRecordInRoom";

    RunInHouseMapView mapView;

    TextView timeView;
    TextView secondView;

    TextView speedView;
    TextView calView;
    TextView distanceView;

    TextView warnView;
    TextView fixDistanceView;

    TextView cancelRunInView;
    TextView okRunInView;

    /**
     * Together the three pickers form a distance: whole kilometres, two decimals, and a fixed
     * kilometre unit label.
     */
    NumberPicker metrePicker;
    NumberPicker decimalPicker;
    NumberPicker unitPicker;
    LinearLayout selectDistanceLayout;

    /**
     * The host activity's record object itself, so setting metre here also changes
     * ACRecordTab.runRecord.
     */
    RunRecord runRecord = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr_record_runin, null);

        mapView = (RunInHouseMapView) view
                .findViewById(R.id.map);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        secondView = (TextView) view.findViewById(R.id.tv_second);
        speedView = (TextView) view.findViewById(R.id.tv_speed);
        calView = (TextView) view.findViewById(R.id.tv_cal);
        distanceView = (TextView) view
                .findViewById(R.id.tv_total_distance);
        warnView = (TextView) view.findViewById(R.id.tv_warn);

        fixDistanceView = (TextView) view.findViewById(R.id.tv_fix_distance);
        // Hidden here; showRecord makes it visible only for eligible records.
        fixDistanceView.setVisibility(View.GONE);

        selectDistanceLayout = (LinearLayout) view
                .findViewById(R.id.rl_run_in_select_distance);
        selectDistanceLayout.setVisibility(View.GONE);

        cancelRunInView = (TextView) view
                .findViewById(R.id.tv_cancle_run_in);
        okRunInView = (TextView) view.findViewById(R.id.tv_ok_run_in);

        cancelRunInView.setOnClickListener(this);
        okRunInView.setOnClickListener(this);

        metrePicker = (NumberPicker) view.findViewById(R.id.numberPicker1);
        decimalPicker = (NumberPicker) view.findViewById(R.id.numberPicker2);
        unitPicker = (NumberPicker) view.findViewById(R.id.numberPicker3);

        // The host must be ACRecordTab with runRecord set, or the cast and the reads that follow
        // fail.
        runRecord = ((ACRecordTab) getActivity()).runRecord;
        showRecord(runRecord);

        // The picker range is centred on the recorded distance in whole kilometres: metre "4567"
        // gives 4.567, which is truncated to 4, so the options run from 1 to 6.
        double maxDistance = TextUtils.isEmpty(runRecord.metre) ? 0 : Float.parseFloat(runRecord.metre) / 1000;
        int maxMetres = (int) maxDistance;

        ArrayList<String> metreOptions = buildMetreOptions(maxMetres);
        String[] metreList = metreOptions.toArray(new String[metreOptions.size()]);
        metrePicker.setDisplayedValues(metreList);
        metrePicker.setMinValue(0);
        metrePicker.setMaxValue(metreList.length - 1);
        metrePicker.setValue(0);
        // Blocking descendant focus keeps the picker's text field from taking focus, so values
        // change only by scrolling.
        metrePicker
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        ArrayList<String> decimalList = buildDecimalOptions();
        String[] decimals = decimalList.toArray(new String[decimalList.size()]);
        decimalPicker.setDisplayedValues(decimals);
        decimalPicker.setMinValue(0);
        decimalPicker.setMaxValue(decimals.length - 1);
        decimalPicker.setValue(0);
        decimalPicker
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Holds an empty entry and the kilometre label; the picker is fixed on the label and
        // disabled, so it only shows the unit.
        ArrayList<String> units = new ArrayList<String>();
        units.add("");
        units.add(getResources().getString(R.string.kilometer));

        String[] unitList = units.toArray(new String[units.size()]);
        unitPicker.setDisplayedValues(unitList);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(unitList.length - 1);
        unitPicker.setValue(1);
        unitPicker.setEnabled(false);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The fix-distance case fires only after showRecord has attached this listener to that
        // view.
        switch (v.getId()) {
            case R.id.tv_fix_distance:
                selectDistanceLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cancle_run_in:
                selectDistanceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_ok_run_in:
                selectDistanceLayout.setVisibility(View.GONE);
                fixDistanceView.setVisibility(View.GONE);
                // 整数的值
                String metreStr = metrePicker.getDisplayedValues()[metrePicker
                        .getValue()];
                // 小数点后的值
                String decimalStr = decimalPicker.getDisplayedValues()[decimalPicker
                        .getValue()];

                // Joining the strings gives the kilometre value: "5" and ".25" make 5.25, which
                // times 1000 is 5250 metres. Choosing "0" and ".00" gives 0, which is rejected
                // below.
                double distanceStr = Double.parseDouble(metreStr + decimalStr) * 1000;
                // 0 为无效值
                if (distanceStr == 0) {
                    AppUtil.showToastSafe("校准的距离不能为0,请重试");
                } else {
                    // The label then shows the bare kilometre string, such as "5.25", without the
                    // ≈ prefix that showRecord may add.
                    distanceView.setText(metreStr + decimalStr);
                    // The value is rounded to whole metres. The server is updated only when the record
                    // has an id.
                    runRecord.metre = Math.round(distanceStr) + "";
                    if (!TextUtils.isEmpty(runRecord.id))
                        updateDistance(runRecord.id, runRecord.metre);
                }
                break;
            default:
                break;
        }

    }

    /**
     * An error during map setup is printed and skipped, so the text fields still fill in. For the
     * map, maptype 4 with a city id loads the world map for that city; otherwise the record's
     * mapid is used, or 0 when it is empty. The avatar comes from the host's user, while InitUser
     * gets the logged-in account.
     */
    private void showRecord(RunRecord runRecord) {
        try {
            boolean isMapInited = mapView.InitUser(AppConfig2.getUserId(),AppConfig2.getAvatar(),AppConfig2.getGender());

            if (isMapInited) {
                if (Integer.parseInt(runRecord.maptype) == 4 && !TextUtils.isEmpty(runRecord.cityId))
                    mapView.iniWorldMapView(Integer.parseInt(runRecord.cityId));
                else if(!TextUtils.isEmpty(runRecord.mapid))
                    mapView.initRunInMaptView(Integer.parseInt(runRecord.mapid));
                else
                    mapView.initRunInMaptView(0);
            }
            // 无论是否失败,如果有头像,则设置头像
            ACRecordTab activity = (ACRecordTab) getActivity();
            if (activity.user != null && !TextUtils.isEmpty(activity.user.avatar)) {
                mapView.getMapAvatarComm().SetAvatarWithUrl(activity.user.avatar, R.id.avatar_map_marker_userface);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // endtime is in seconds; it is multiplied by 1000 before being formatted as a timestamp.
        long endtimeL = Long.parseLong(runRecord.endtime);
        timeView.setText(CommonUtils.formatTimestamp(endtimeL * 1000 + ""));
        secondView.setText(CommonUtils.formatTimeSeconds(runRecord.second));

        String cal = runRecord.cal + getResources().getString(R.string.big_cal);
        SpannableString spannableString = new SpannableString(cal);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
        int end = spannableString.length();
        // The last two characters of the calorie text are drawn at 70% size.
        int start = end - 2;
        spannableString.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        calView.setText(spannableString);

        // Derived only from the step count; it is the fallback distance and the basis of the
        // speed.
        float metres = 0;
        int step = Integer.parseInt(runRecord.step);
        if (step > 0)
            metres = (float) CommonUtils.stepsToMeters(step);
        DecimalFormat df = new DecimalFormat("##0.00");
        float disKm = metres / 1000;
        String metreStrTemp = "";
        // recordTag 2 or 4 marks the distance as approximate with a ≈ prefix.
        if (((ACRecordTab) getActivity()).recordTag == 2 || ((ACRecordTab) getActivity()).recordTag == 4) {
            metreStrTemp = "≈";
        }
        String distanceStr = "";
        // A stored metre value takes priority over the step estimate, so "4567" shows as 4.57,
        // while empty or "0" falls back to steps. The "##0.00" pattern keeps at least one integer
        // digit, so 0.5 km shows as 0.50.
        if (TextUtils.isEmpty(runRecord.metre) || "0".equals(runRecord.metre)) {
            distanceStr = df.format(disKm);
            distanceStr = metreStrTemp + distanceStr;
        } else {
            distanceStr = df.format(Double.parseDouble(runRecord.metre) / 1000);
            distanceStr = metreStrTemp + distanceStr;
        }

        distanceView.setText(distanceStr);

        // second is a double, so 1800 gives 0.5 hours. Speed is disKm divided by hours, using the
        // step-based distance even when a stored metre value is shown. It is skipped unless hours
        // is above zero, and the last five characters of its text are shrunk to 70%.
        double hours = runRecord.second / 3600;

        if (hours > 0) {
            String speedStr = CommonUtils.trimTrailingZeros(disKm / hours
                    + "")
                    + getResources().getString(R.string.km_hour);
            SpannableString spannableString2 = new SpannableString(speedStr);
            RelativeSizeSpan sizeSpan2 = new RelativeSizeSpan(0.7f);
            int length = spannableString2.length();
            spannableString2.setSpan(sizeSpan2, length - 5, length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            speedView.setText(spannableString2);
        }
        mapView.Refresh(step);

        // The correction link is offered only for maptype "2" with recordTag 2.
        if (!TextUtils.isEmpty(runRecord.maptype) && "2".equals(runRecord.maptype) && ((ACRecordTab) getActivity()).recordTag == 2) {
            fixDistanceView.setVisibility(View.VISIBLE);
            fixDistanceView.setOnClickListener(this);
        } else {
            fixDistanceView.setVisibility(View.GONE);
        }

        // The warning appears only when rule is exactly "0".
        if (!TextUtils.isEmpty(runRecord.rule) && "0".equals(runRecord.rule)) {
            warnView.setVisibility(View.VISIBLE);
        } else {
            warnView.setVisibility(View.GONE);
        }

    }

    // =============fix distances========
    private ArrayList<String> buildMetreOptions(int max) {
        // Returns whole-kilometre strings from max-3 (not below 0) up to max+2: max 10 gives 7 to
        // 12, and max 2 gives 0 to 4.
        int start = 0;
        ArrayList<String> list = new ArrayList<String>();
        if (max > 3) {
            start = max - 3;
        }
        for (int i = start; i < max + 3; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    private ArrayList<String> buildDecimalOptions() {
        // Builds one hundred suffixes, ".00" to ".99", zero-padded so that appending one to the
        // kilometre string always yields two decimals.
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            if (i < 10) {
                list.add(".0" + String.valueOf(i));
            } else {
                list.add("." + String.valueOf(i));
            }
        }
        return list;
    }

    private String[] buildDecimalArray() {
        String[] list = new String[100];
        for (int i = 0; i < 100; i++) {
            if (i < 10) {
                list[i] = ".0" + String.valueOf(i);
            } else {
                list[i] = "." + String.valueOf(i);
            }
        }
        return list;
    }

    /**
     * Posts the token, the new metre value and the run id, with the common parameters, to the
     * distance update endpoint under LOG_TAG. errno 0 shows a confirmation toast; any other errno,
     * an exception while handling, or a network error shows an error toast.
     */
    private void updateDistance(String runID, String distance) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("token", AppState.getSysToken());
            requestJson.put("metre", distance);
            requestJson.put("run_id", runID);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        GzipJsonRequest request = new GzipJsonRequest(Request.Method.POST, AppConfig2.baseUrl + "/runInfo/updateDsitanceById", CommonUtils.addCommonParams(requestJson), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                handleResponse(json);
            }

            public void handleResponse(JSONObject json) {
                try {
                    if (CommonUtils.checkSession(getActivity(), json)) {
                        switch (json.optInt("errno")) {
                            case 0:
                                AppUtil.showToastSafe(
                                        getActivity(), getResources().getString(R.string.run_correct_ok));
                                break;
                            default:
                                AppUtil.showToast(getActivity(),
                                        getResources().getString(R.string.http_error_server));
                                break;
                        }
                    }
                } catch (Exception e) {
                    Logger.error(LOG_TAG, e.toString());
                    AppUtil.showToast(getActivity(), getResources().getString(R.string.http_error_server));
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtil.showToast(
                        getActivity(), VolleyErrors.getErrorMessage(error));
            }
        });

        // 添加到请求队列
        GlobalApplication.getInstance2().addToRequestQueue(request, LOG_TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests queued under LOG_TAG so their callbacks do not run after the fragment
        // is gone, then drops the references to the pickers, panel and record.
        GlobalApplication.getInstance2().cancelPendingRequests(LOG_TAG);

        selectDistanceLayout = null;
        runRecord = null;
        metrePicker = null;
        decimalPicker = null;
        unitPicker = null;
    }
}
