/*
 * Shows the wallet screen: balance, withdrawable amount and bonus count, loaded from
 * GetBalanceInfo each time the view is created. The response also carries the bind state, and
 * fillBalance writes it into the hosting ACMyPurse activity. The withdraw button later reads that
 * value to choose between the binding form (FRAddZFB) and the withdrawal form (FRCashMoeny). The
 * host activity must be an ACMyPurse, because both places cast getActivity() to it.
 */
package com.evvotix.yoyo.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.model.PurseModel;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.FragmentUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包界面
 */
public class FRMyPurse extends BaseFR {
    private final static String TAG = "FRMyPurse";

    @Bind(R.id.title_bar_rl)
    RelativeLayout title_bar_rl;
    @Bind(R.id.title_bar_left_tv)
    TextView title_bar_left_tv;
    @Bind(R.id.title_bar_center_tv)
    TextView title_bar_center_tv;
    @Bind(R.id.title_bar_right_tv)
    TextView title_bar_right_tv;

    @Bind(R.id.tv_balance)
    TextView tv_balance;
    @Bind(R.id.tv_total_cash)
    TextView tv_total_cash;
    @Bind(R.id.tv_gift_count)
    TextView tv_gift_count;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fr_mypurse, container, false);
        ButterKnife.bind(this, view);
        title_bar_left_tv.setVisibility(View.VISIBLE);

        title_bar_center_tv.setText(getResources().getString(R.string.my_wallet));
        title_bar_center_tv.setBackgroundResource(0);
        title_bar_right_tv.setText(getResources().getString(R.string.balance_detail));

        // Requested on every view creation, so the balance is fresh again after returning from the
        // withdraw or bind screens.
        loadBalance(1);
        return view;
    }

    @OnClick(R.id.title_bar_left_tv)
    public void run(TextView textView) {
        // Finishes the activity, which leaves the wallet entirely.
        getActivity().finish();
    }

    @OnClick(R.id.btn_cash_ok)
    public void run(LinearLayout linearLayout) {
        // bindState is written only by fillBalance, so until the balance response arrives this
        // reads whatever value the activity already holds.
        int isBind = ((ACMyPurse) getActivity()).bindState;

        // 0 opens the binding form and 1 opens the withdrawal form, while any other value makes
        // the button do nothing.
        if (isBind == 0) {
            FragmentUtil.replaceFragment(getActivity(), R.id.ll_my_purse, new FRAddZFB(), true);
        } else if (isBind == 1) {
            FragmentUtil.replaceFragment(getActivity(), R.id.ll_my_purse, new FRCashMoeny(), true);
        }
    }


    @OnClick(R.id.ib_mine_setting_icon_right)
    public void rightBtn(TextView textView) {
        // The balance detail list is its own activity, not a fragment in the ll_my_purse
        // container.
        Intent intent = new Intent(getActivity(), ACMyBalance.class);
        startActivity(intent);

    }

    /**
     * Posts token and uid, plus the common parameters, and on errno 0 maps "data" to a PurseModel
     * and hands it to fillBalance. Any exception in that path, including one thrown inside
     * fillBalance, becomes the server-error toast.
     */
    private void loadBalance(final int type) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("token", AppState.getSysToken());
            jobj.put("uid", AppConfig2.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject params = CommonUtils.addCommonParams(jobj);

        GzipJsonRequest jsObjRequest = new GzipJsonRequest(Request.Method.POST,
                AppConfig2.serverUrl + "/Balance/GetBalanceInfo"
                , params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    private void handleResponse(JSONObject response) {
                        try {
                            if (CommonUtils.checkSession(getActivity(), response)) {
                                int errno = response.optInt("errno");
                                switch (errno) {
                                    case 0:
                                        // 操作成功
                                        JSONObject jdata = response.getJSONObject("data");
                                        PurseModel model = new Gson().fromJson(jdata.toString(), PurseModel.class);

                                        fillBalance(model);
                                        break;
                                    default:
                                        // 服务器错误
                                        AppUtil.showToast(getActivity(), response.optString("errmsg"));
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e.toString());
                            AppUtil.showToast(getActivity(), getResources().getString(R.string.http_error_server));
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtil.showToast(getActivity(), VolleyErrors.getErrorMessage(error));

            }
        });

        GlobalApplication.getInstance2().addToRequestQueue(jsObjRequest, TAG);
    }

    private void fillBalance(PurseModel model) {
        // An empty is_bind is treated as "1", meaning bound. Otherwise the value is parsed as it
        // is, so "0" gives 0. A null or non-numeric is_bind makes parseInt throw before any text
        // view is set, and the caller's catch then shows the server-error toast. The balance,
        // withdraw and bonus_cnt strings are set directly, without any formatting.
        String s = "".equals(model.is_bind) ? "1" : model.is_bind;
        ((ACMyPurse) getActivity()).bindState = Integer.parseInt(s);
        // 上方显示余额信息
        tv_balance.setText(model.balance);
        //下方显示可提现
        tv_total_cash.setText(model.withdraw);

        //现金券
        tv_gift_count.setText(model.bonus_cnt);
    }
}
