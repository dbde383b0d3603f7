/*
 * Lets the user pick a body weight on a wheel, shows how it changed since the previous record, and
 * saves it to the server. Creating the view first seeds the wheel from the locally stored weight,
 * then POSTs getWeightInfo. A successful reply moves the wheel to the server value and starts the
 * hybrid web page with the same data. Saving POSTs setWeight, then passes the reply to the page
 * and the change badge, stores the new weight locally and posts a RefreshEvent. Both requests
 * carry logTag so onDestroy can cancel them, and the login receiver lives from onCreate to
 * onDestroy.
 */
package com.evvotix.yoyo.module.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.WheelViewWeight;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体重输入界面
 */
public class FRRecordFat_0 extends BaseFR
{
    /**
     * Used for log lines and as the tag of every Volley request queued here; onDestroy cancels
     * pending requests by this same tag.
     */
    private static final String logTag = "FRRecordFat_0";

    /**
     * Registered in onCreate and unregistered in onDestroy, so it hears login broadcasts for the
     * whole fragment lifetime.
     */
    private MsgBR msgReceiver = new MsgBR();
    CustomDialog loadingDialog = null;

    @Bind(R.id.webView)
    protected BridgeWebView mWebView;
    /**
     * Created by loadWebPage only after getWeightInfo succeeds and stays null otherwise, which is
     * why the save callback and onDestroy check it before use.
     */
    private HybridWebView bridge;

    @Bind(R.id.wheelView)
    WheelViewWeight mWheelView;
    @Bind(R.id.txt_weight)
    TextView mTxtWeight;
    @Bind(R.id.icon_is_up)
    ImageView mIconIsUp;
    @Bind(R.id.txt_is_up)
    TextView mTxtIsUp;
    /**
     * weight is the current selection in kilograms, set by initWheel, applyWeightInfo and the
     * wheel listeners, and sent by save; baseWeight is the server weight minus its reported
     * increment.
     */
    double weight, baseWeight;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        msgReceiver.register(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fr_record_fat_0, container, false);
        // Views must be bound before initWheel and the response handlers touch mWheelView and the
        // text views.
        ButterKnife.bind(this, view);
        // Shows the locally stored weight at once; loadWeightInfo may overwrite it when the server
        // replies.
        initWheel();
        loadWeightInfo();

        return view;
    }

    private void loadWebPage(JSONObject data)
    {
        // 加载H5
        bridge = new HybridWebView(mWebView, "file:///android_asset/weight_record.html");
        // The page receives the getWeightInfo data, including the height string added in
        // handleWeightInfo.
        bridge.sendNativeReady(data);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Drops requests still queued under logTag so their callbacks don't reach this fragment's
        // views after destruction.
        GlobalApplication.getInstance2().cancelPendingRequests(logTag);

        if (msgReceiver != null)
            msgReceiver.unregister(getActivity());
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (bridge != null)
        {
            bridge.destroy();
            bridge = null;
        }
    }

    @Override
    public void onUserInvisible()
    {
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Sends whatever was last written to weight: the wheel's value, or the stored or server value
     * if the wheel was never moved.
     */
    @OnClick(R.id.btn_ok)
    protected void save(View v)
    {
        // The success toast is shown once the server accepts the save.
        saveWeight(weight);
    }

    /**
     * Renders at most one decimal with a dot separator whatever the device locale, then forces a
     * trailing ".0" on whole numbers: 65.0 gives "65" from the pattern, then "65.0"; 72.34 gives
     * "72.3". Zero returns "0" with no decimal.
     */
    private String formatWeight(double weight)
    {
        if (weight == 0)
        {
            return "0";
        }
        DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        String result = df.format(weight);
        if (result.indexOf(".") == -1)
        {
            result += ".0";
        }
        return result;
    }

    private void loadWeightInfo()
    {
        final Response.Listener<JSONObject> callback = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(final JSONObject response)
            {
                handleWeightInfo(response);
            }

            public void handleWeightInfo(JSONObject response)
            {
                try
                {
                    // errno 0 is success; any other code shows the server's errmsg as a toast and
                    // leaves the wheel at the locally stored weight.
                    switch (response.optInt("errno"))
                    {
                        case 0:
                            // If data is absent, optJSONObject returns null and the put below
                            // throws; the catch logs it and nothing is applied.
                            JSONObject data = response.optJSONObject("data");
                            // Height is divided by 100 as a float and sent as a string, e.g. 170
                            // becomes "1.7".
                            data.put("height", (AppConfig2.getHeight() / 100f) + "");
                            applyWeightInfo(data);
                            break;
                        default:
                            AppUtil.showToast(getActivity(), response.optString("errmsg"));
                            break;
                    }
                }
                catch (Exception e)
                {
                    Logger.error(logTag, e.toString());
                }
            }
        };

        final Response.ErrorListener errorCallback = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network or HTTP failures show a toast; the wheel keeps its local value and no
                // page is loaded.
                AppUtil.showToast(getActivity(), VolleyErrors.getErrorMessage(error));
            }
        };

        // addCommonParams(null) supplies only the shared parameters; this request adds none of its
        // own.
        GzipJsonRequest req = new GzipJsonRequest(Request.Method.POST, AppConfig2.SERVER_URL
                + "/UserInfo/getWeightInfo", CommonUtils.addCommonParams(null), callback, errorCallback);
        GlobalApplication.getInstance2().addToRequestQueue(req, logTag);
    }

    private void saveWeight(final double weight)
    {
        CommonUtils.onPageEnd(getActivity(), "tizhong_baocun");
        JSONObject params = new JSONObject();
        try
        {
            // Rounds to one decimal before sending: 65.34 → Math.round(653.4) = 653 → 65.3, sent
            // as "65.3".
            params.put("weight", Math.round(weight * 10) / 10D + "");
        }
        catch (JSONException e)
        {
        }
        final Response.Listener<JSONObject> callback = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(final JSONObject response)
            {
                handleSaveResult(response);
            }

            public void handleSaveResult(JSONObject response)
            {
                try
                {
                    switch (response.optInt("errno"))
                    {
                        case 0:
                            JSONObject data = response.optJSONObject("data");
                            // bridge exists only after a successful info load. Otherwise the page
                            // call is skipped and the rest still runs.
                            if (bridge != null)
                            {
                                bridge.callHandler("addWeightData", data.toString(), null);
                            }
                            // The badge shows the increment the server computed for the new
                            // record.
                            updateIncrement(data.optDouble("incr_weight"));
                            // Stores the formatted value so the next initWheel starts from it;
                            // this uses the weight argument captured when save was pressed, not
                            // the field, which the wheel may have changed since.
                            AppConfig2.setWeight(formatWeight(weight));

                            // 设置需要刷新数据
                            EventBus.getDefault().post(new RefreshEvent(true));
                            // This toast helper takes no context, unlike the error paths, which
                            // pass getActivity().
                            AppUtil.showToastSafe("保存成功");
                            break;
                        default:
                            AppUtil.showToast(getActivity(), response.optString("errmsg"));
                            break;
                    }
                }
                catch (Exception e)
                {
                    Logger.error(logTag, e.toString());
                }
            }
        };

        final Response.ErrorListener errorCallback = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                AppUtil.showToast(getActivity(), VolleyErrors.getErrorMessage(error));
            }
        };

        GzipJsonRequest req = new GzipJsonRequest(Request.Method.POST, AppConfig2.SERVER_URL
                + "/UserInfo/setWeight", CommonUtils.addCommonParams(params), callback, errorCallback);
        GlobalApplication.getInstance2().addToRequestQueue(req, logTag);
    }

    private void applyWeightInfo(JSONObject data)
    {
        // A zero weight falls back to 20 kg, the lowest value the wheel offers.
        weight = data.optDouble("weight");
        if (weight == 0)
        {
            weight = 20;
        }
        double incr = data.optDouble("incr_weight");
        // Example: weight 65.3 with incr_weight 0.5 gives baseWeight of about 64.8.
        baseWeight = weight - incr;

        // Converts kilograms to a wheel index; labels start at "200" (20.0 kg) in 0.1 kg steps, so
        // 65.3 kg → 653 − 200 = 453. The cast drops any fraction.
        int index = (int) (weight * 10 - 200);
        mWheelView.selectIndex(index);
        mTxtWeight.setText(formatWeight(weight));
        updateIncrement(incr);
        // The page is started only here, so it never loads when getWeightInfo fails.
        loadWebPage(data);
    }

    private void updateIncrement(double incr)
    {
        // Zero counts as down for the images, but the badge is hidden for zero anyway.
        boolean isUp = incr > 0;
        View parent = (View) mIconIsUp.getParent();
        // Hides the badge for changes from 0 up to but not including 0.1, keeping its layout
        // space; every negative change stays visible. Example: 0.05 hides it, -0.3 shows the down
        // background and icon with text "0.3", 1.2 shows the up images with "1.2".
        parent.setVisibility(incr >= 0 && incr < 0.1 ? View.INVISIBLE : View.VISIBLE);
        parent.setBackgroundResource(isUp ? R.mipmap.tztz_pop_up : R.mipmap.tztz_pop_down);
        mIconIsUp.setImageResource(isUp ? R.mipmap.icon_up : R.mipmap.icon_down);
        mTxtIsUp.setText(formatWeight(Math.abs(incr)) + "");
    }

    // 生成20.0-200.9公斤，0.1间隔的数值
    private void initWheel()
    {
        // Labels are tenths of a kilogram: i = 0 gives "200" and i = 1809 gives "2009", 1,810
        // entries.
        List<String> items = new ArrayList<String>();
        for (int i = 0; i <= 1809; i++)
        {
            items.add((i + 200) + "");
        }
        // An empty stored weight becomes "0" and then the 20 kg minimum; a non-numeric stored
        // string would make parseDouble throw.
        String weightStr = AppConfig2.getWeight();
        if(TextUtils.isEmpty(weightStr)){
            weightStr = "0";
        }
        weight = Double.parseDouble(weightStr);
        if (weight == 0)
        {
            weight = 20;
        }
        // Same index rule as applyWeightInfo: weight × 10 − 200.
        int index = (int) (weight * 10 - 200);
        mWheelView.selectIndex(index);
        mTxtWeight.setText(formatWeight(weight));

        mWheelView.setItems(items);
        // Every label is selectable, index 0 through 1809.
        mWheelView.setMinSelectableIndex(0);
        mWheelView.setMaxSelectableIndex(items.size() - 1);
        mWheelView.setOnWheelItemSelectedListener(new WheelViewWeight.OnWheelItemSelectedListener()
        {

            @Override
            public void onWheelItemChanged(WheelViewWeight wheelView, int position)
            {
                // Converts the label back to kilograms, e.g. position 453 → "653" × 0.1 = 65.3;
                // both callbacks do the same so weight and the label follow the wheel while it
                // moves and when it stops.
                weight = Double.parseDouble(wheelView.getItems().get(position)) * 0.1D;
                mTxtWeight.setText(formatWeight(weight));
            }

            @Override
            public void onWheelItemSelected(WheelViewWeight wheelView, int position)
            {
                weight = Double.parseDouble(wheelView.getItems().get(position)) * 0.1D;
                mTxtWeight.setText(formatWeight(weight));
            }
        });
    }

    // 监听消息接收器
    public class MsgBR extends BroadcastReceiver
    {
        LocalBroadcastManager broadcastManager = null;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null or empty action becomes "" so the equals check below never runs on null.
            String action = TextUtils.isEmpty(intent.getAction()) ? ""
                    : intent.getAction();
            if (action.equals("com.evvotix.yoyo.action.LOGINED"))
            {
                onUserInvisible();
            }
        }

        /**
         * Looks the manager up once and reuses it, so register and unregister go through the same
         * instance.
         */
        private LocalBroadcastManager getManager(Context context)
        {
            if (broadcastManager == null)
                broadcastManager = LocalBroadcastManager.getInstance(context);

            return broadcastManager;
        }

        public void register(Context context)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvotix.yoyo.action.LOGINED");
            getManager(context).registerReceiver(this, filter);
        }

        public void unregister(Context context)
        {
            try
            {
                // An IllegalArgumentException here is ignored so onDestroy carries on with the
                // remaining cleanup.
                getManager(context).unregisterReceiver(this);
            }
            catch (IllegalArgumentException e)
            {
            }
        }
    }
}
