/*
 * Shows a local HTML form in a bridged web view where the user enters a custom food, and saves it
 * to the date and meal passed in the launching intent. The page calls the "submitCustomDiet"
 * handler with a JSON string. The native side parses it, checks name, cnt and food_cal, and only
 * then sends an "add" request through ApiClient. When the listener fires, it shows a toast, posts
 * a CustomDietAddedEvent carrying the submitted food, and closes the screen. The web helper is
 * created in onCreate and destroyed in onDestroy.
 */
package com.evvotix.yoyo.module.diet;

import android.os.Bundle;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.diet.event.CustomDietAddedEvent;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ACCustomDiet extends BaseACCompat {
    @Bind(R.id.webView)
    protected BridgeWebView mWebView;

    private HybridWebView webHelper;

    String date;

    String meal;

    public final static String TAG = ACCustomDiet.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_custom_diet);
        ButterKnife.bind(this);

        // Both values are passed unchanged to the save request; ACDietFoodAdd.openCustomDietPage
        // supplies them under these same keys.
        date = getIntent().getStringExtra("date");
        meal = getIntent().getStringExtra("meal");

        webHelper = new HybridWebView(mWebView, "file:///android_asset/custom_diet.html");

        registerHandlers();

        initTitleBar();
        setTitle("自定义食物");
    }


    private void registerHandlers() {
        webHelper.sendNativeReadyDefault();

        // 提交自定义食物
        webHelper.registerHandler("submitCustomDiet", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                onSubmitCustomDiet(data, function);
            }

            public void onSubmitCustomDiet(String data, CallBackFunction callback) {
                // Empty data and parse errors get the flag -1 reply. Parse errors are also logged,
                // and failed validation shows a toast instead of a reply.
                if (data.length() > 0) {
                    try {
                        JSONObject food = new JSONObject(data);
                        if (validateInput(food)) {
                            submitDiet(food);
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                        callback.onCallBack("{flag:-1,msg:\"Parameter is invalid, not to jump!\"}");
                    }

                } else {
                    callback.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order (name, cnt, food_cal) and stops at the first failure,
     * showing exactly one toast and returning false. A missing key yields "" from optString, so it
     * hits the empty check. For example, cnt "1000" passes the digit pattern but fails the range
     * check, while food_cal "10000" passes and "10001" fails.
     */
    private boolean validateInput(JSONObject food) {
        String name = food.optString("name");

        if (TextUtils.isEmpty(name)) {
            AppUtil.showToastSafe("食物名称不能为空");
        }
        else if(name.length()>50) {
            AppUtil.showToastSafe("食物名称过长");
        }
        else {

            // 份量检测
            String cnt = food.optString("cnt");

            if (TextUtils.isEmpty(cnt)) {
                AppUtil.showToastSafe("数量不能为空");
            }
            else if(!isPositiveInteger(cnt) || Integer.parseInt(cnt)>=1000 || Integer.parseInt(cnt)<1){
                AppUtil.showToastSafe("数量为1-999的数字");
            }
            else {
                //热量检测
                String foodCal = food.optString("food_cal");

                if (TextUtils.isEmpty(foodCal)) {
                    AppUtil.showToastSafe("热量不能为空");
                }
                else if(!isPositiveInteger(foodCal) || Integer.parseInt(foodCal)>10000 || Integer.parseInt(foodCal)<1){
                    AppUtil.showToastSafe("热量为1-10000的数字");
                }
                else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null food is silently ignored, and no request is sent.
     */
    public void submitDiet(JSONObject food) {
        if (food != null) {
            sendCustomDietRequest(food, date, meal);
        }
    }

    // send add diet request
    public void sendCustomDietRequest(final JSONObject food, String date, String meal) {

        ApiClient client = new ApiClient(this, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The response is cast to JSONObject and treated as a completed add; the body is
                // not inspected here.
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject resultJson) {
                AppUtil.showToastSafe(ACCustomDiet.this, "添加成功");

                // ACDietFoodAdd receives this event on the main thread and counts the food once
                // per id.
                EventBus.getDefault().post(new CustomDietAddedEvent(food));

                finish();
            };
        });

        client.saveMealWithAction(date, meal, "add", food);
    }


    /**
     * Requires the whole string to be digits with at least one non-zero digit. "007" passes and
     * later parses to 7, while "0", "", "-5" and "1.5" all fail.
     */
    private boolean isPositiveInteger(String number) {
        Pattern r = Pattern.compile("^[0-9]*[1-9][0-9]*$");
        Matcher m = r.matcher(number);
        return m.find();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is cleared after destroy so the helper cannot be reused once the activity
        // is gone.
        webHelper.destroy();
        webHelper = null;
    }
}
