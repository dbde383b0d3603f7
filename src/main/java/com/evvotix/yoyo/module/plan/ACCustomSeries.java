/*
 * Hosts a bundled local HTML form in a bridged web view, where the user enters a custom food for
 * one meal of a plan day. The page calls the "submitCustomDiet" handler with a JSON string. The
 * handler parses it, validateInput checks the name, quantity and calories, and submitFood sends
 * the food as an "add" to that meal, using the series id, index and meal from the launching
 * intent. A successful reply posts a FoodItemEvent with the reply's data and closes the screen,
 * and a failed one is shown as a toast.
 */
package com.evvotix.yoyo.module.plan;

import android.os.Bundle;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.android.volley.Response;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.plan.event.FoodItemEvent;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import de.greenrobot.event.EventBus;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.JsBridgeHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ACCustomSeries extends BaseACCompat {

    @Bind(R.id.webView)
    protected BridgeWebView mWebView;

    /**
     * Created in onCreate once ButterKnife has filled mWebView, because it wraps that view;
     * onDestroy destroys it and sets it to null.
     */
    private JsBridgeHelper bridge;

    public static final String TAG = "ACCustomDiet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_custom_diet);
        // Must run before the bridge is built, because it fills mWebView, which JsBridgeHelper
        // wraps two lines below.
        ButterKnife.bind(this);

        bridge = new JsBridgeHelper(mWebView, "file:///android_asset/custom_diet.html");
        setupBridge();
        // Hides any loading indicator from the base activity, since no request is made until the
        // user submits.
        dismissAllLoading();
        setTitle("自定义食物");
    }

    private void setupBridge() {
        bridge.init();
        bridge.registerHandler("submitCustomDiet", new PhotoPickClickListener(this));
    }

    /**
     * Checks name, then cnt, then food_cal, stops at the first failure and shows one toast for it;
     * it returns true only if all three pass. Missing keys read as empty strings through
     * optString, so they fail the empty checks. Example: name "rice" with cnt "1000" passes the
     * name check, then fails the range check with the 1-999 toast, and food_cal is never read.
     */
    private boolean validateInput(JSONObject json) {
        boolean flag = true;

        String nameStr = json.optString("name");
        if (TextUtils.isEmpty(nameStr)) {
            flag = false;
            AppUtil.showToastSafe("食物名称不能为空");
        } else if (nameStr.length() > 50) {
            flag = false;
            AppUtil.showToastSafe("食物名称过长");
        }

        if (flag) {
            String cntStr = json.optString("cnt");

            if (TextUtils.isEmpty(cntStr)) {
                flag = false;
                AppUtil.showToastSafe("数量不能为空");
            } else if(!isPositiveInteger(cntStr) || parseIntOrMax(cntStr) >= 1000 || parseIntOrMax(cntStr) < 1) {
                flag = false;
                AppUtil.showToastSafe("数量为1-999的数字");
            }
        }

        if (flag) {
            String calStr = json.optString("food_cal");
            if (TextUtils.isEmpty(calStr)) {
                flag = false;
                AppUtil.showToastSafe("热量不能为空");
            } else if(!isPositiveInteger(calStr) || parseIntOrMax(calStr) > 10000 || parseIntOrMax(calStr) < 1) {
                flag = false;
                AppUtil.showToastSafe("热量为1-10000的数字");
            }
        }

        return flag;
    }

    /**
     * Reads the target plan day from the launching intent on every call; series_index is 0 when
     * the extra is absent. The reply goes to FeedTextWatcher.
     */
    public void submitFood(JSONObject itemData) {
        String series_id = getIntent().getStringExtra("series_id");
        int series_index = getIntent().getIntExtra("series_index", 0);
        String meal = getIntent().getStringExtra("meal");

        try {
            // Replaces any id the page sent with 0; the put changes the page's JSON object in
            // place.
            itemData.put("id", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest apiRequest = new ApiRequest(this, new FeedTextWatcher(this));
        apiRequest.modifySeriesFood(series_id, series_index, meal, "add", itemData);
    }

    /**
     * 判断字符串是否全部为正整数
     *
     * @return 是则返回true,否则返回false
     */
    private boolean isPositiveInteger(String str) {
        // Accepts only strings of ASCII digits that contain at least one digit from 1 to 9, so
        // "0", "-5" and "1.5" fail, while "10" and "0010" pass. The ^ and $ anchors make find
        // cover the whole string.
        Pattern pattern = Pattern.compile("^[0-9]*[1-9][0-9]*$");
        Matcher isNum = pattern.matcher(str);
        return isNum.find();
    }

    /**
     * Any string parseInt rejects, including one that overflows int, yields Integer.MAX_VALUE,
     * which exceeds both upper bounds used in validateInput.
     */
    private int parseIntOrMax(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bridge.destroy();
        bridge = null;
    }

    /** The page submits its custom food: it is checked, then added to the meal. */
    static class PhotoPickClickListener implements BridgeHandler {
        private final ACCustomSeries activity;

        PhotoPickClickListener(ACCustomSeries activity) {
            this.activity = activity;
        }

        @Override
        public void handler(String data, CallBackFunction function) {
            try {
                JSONObject json = new JSONObject(data);
                // Invalid input only shows a toast: nothing is sent, and the page's callback
                // function is not invoked on any path. Malformed JSON only prints a stack trace.
                if (activity.validateInput(json)) {
                    activity.submitFood(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The food is stored: the food screen counts it and this screen closes. */
    static class FeedTextWatcher implements Response.Listener<JSONObject> {
        private final ACCustomSeries activity;

        FeedTextWatcher(ACCustomSeries activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            // On failure the screen stays open with the form still filled in, and the reply is
            // shown as a toast.
            if (JsonHelper.isSuccess(response)) {
                EventBus.getDefault().post(new FoodItemEvent(response.optJSONObject("data")));
                activity.finish();
            } else {
                activity.showJsonToast(response);
            }
        }
    }
}
