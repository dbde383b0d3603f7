/*
 * Lets the user request a withdrawal of a typed amount from their purse, inside the container that
 * FRMyPurse also uses. When the view is created, loadBindInfo fetches the bound account and
 * prefills the account and name fields. Pressing the confirm button sends the amount to
 * submitWithdraw, which validates it, rounds it and posts it to the server. Both requests go
 * through the shared application request queue, and the responses are handled on Volley listeners
 * that report failures as toasts. The bind-account link swaps this fragment for FRAddZFB in the
 * same container.
 */
package com.evvotix.yoyo.module.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现界面
 */
public class FRCashMoeny extends BaseFR {
    /**
     * Used as the log tag and as the request-queue tag for both requests this fragment sends.
     */
    private final static String TAG = "FRMyPurse";


    @Bind(R.id.title_bar_left_tv)
    TextView title_bar_left_tv;
    @Bind(R.id.title_bar_center_tv)
    TextView title_bar_center_tv;
    @Bind(R.id.et_money)
    EditText et_money;
    @Bind(R.id.et_account)
    EditText et_account;
    @Bind(R.id.et_name)
    EditText et_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fr_withdraw_money, container, false);

        // Binding has to happen before any @Bind field is touched, because until then those fields
        // are null.
        ButterKnife.bind(this, view);
        title_bar_left_tv.setVisibility(View.VISIBLE);
        // Passing 0 clears the title's background resource, so only the text shows.
        title_bar_center_tv.setBackgroundResource(0);
        title_bar_center_tv.setText(getResources().getString(R.string.apply_for_withdraw));

        // Runs on every view creation, so coming back to this fragment fetches the data again and
        // refills the account and name fields.
        loadBindInfo();

        return view;
    }

    /**
     * Posts token and uid, plus the common parameters, to UserBindInfo. A JSONException while
     * building the body is only printed, and the request is still sent. On errno 0 the "data"
     * object is mapped to a PurseModel and passed to fillAccountInfo.
     */
    private void loadBindInfo() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("token", AppState.getSysToken());
            jobj.put("uid", AppConfig2.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject params = CommonUtils.addCommonParams(jobj);

        GzipJsonRequest jsObjRequest = new GzipJsonRequest(Request.Method.POST,
                AppConfig2.serverUrl + "/UserBind/UserBindInfo"
                , params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    private void handleResponse(JSONObject response) {
                        try {
                            // The errno is read only when checkSession returns true, and otherwise
                            // this handler does nothing more.
                            if (CommonUtils.checkSession(getActivity(), response)) {
                                int errno = response.optInt("errno");
                                switch (errno) {
                                    case 0:
                                        // getJSONObject throws if "data" is missing or is not an
                                        // object, and the catch below turns that into the generic
                                        // server-error toast.
                                        JSONObject jdata = response.getJSONObject("data");
                                        PurseModel model = new Gson().fromJson(jdata.toString(), PurseModel.class);
                                        fillAccountInfo(model);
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
                // Transport and HTTP failures arrive here instead of in onResponse, and are shown
                // as whatever message VolleyErrors derives.
                AppUtil.showToast(getActivity(), VolleyErrors.getErrorMessage(error));

            }
        });
        GlobalApplication.getInstance2().addToRequestQueue(jsObjRequest, TAG);
    }

    /**
     * Only the account and name fields are filled, and the amount field is left for the user to
     * type.
     */
    private void fillAccountInfo(PurseModel model) {
        et_account.setText(model.user_acc);
        et_name.setText(model.user_name);
    }

    @OnClick(R.id.title_bar_left_tv)
    public void run(TextView textView) {
        // Pops the back stack rather than finishing the activity, so the user goes back to the
        // fragment underneath, such as the purse screen.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.btn_cash_ok)
    public void click(LinearLayout linearLayout) {
        submitWithdraw(et_money.getText().toString());
    }

    /**
     * Checks the text in three steps (empty, then not a number, then not positive after rounding)
     * and shows a toast and returns at the first failure. Only when all three checks pass does it
     * post the rounded amount to BalanceWithdraw.
     */
    private void submitWithdraw(String cash) {
        if (TextUtils.isEmpty(cash)) {
            AppUtil.showToast(getActivity(), getResources().getString(R.string.add_acount_tip3));
            return;
        } else {
            double acount;
            try {
                acount = Double.parseDouble(cash);
            } catch (NumberFormatException e) {
                AppUtil.showToast(getActivity(), getResources().getString(R.string.purse_cash_available_count_tips));
                return;
            }
            // The "###.00" pattern with US symbols always uses a '.' separator, so parseDouble can
            // read the result back. For example, "5" gives "5.00", which becomes 5.0, and "0.004"
            // gives ".00", which becomes 0.0.
            DecimalFormat df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
            double availableCount = Double.parseDouble(df.format(acount));
            // Amounts that round to zero, like 0.004, and negative amounts like "-3" (which gives
            // -3.0) are rejected here.
            if (availableCount <= 0) {
                AppUtil.showToast(getActivity(), getResources().getString(R.string.purse_cash_available_count_tips));
                return;
            }
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("token", AppState.getSysToken());
                // The rounded double is sent, not the raw text the user typed.
                jobj.put("withdraw_amt", availableCount);// 提现金额
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject params = CommonUtils.addCommonParams(jobj);

            GzipJsonRequest jsObjRequest = new GzipJsonRequest(Request.Method.POST,
                    AppConfig2.serverUrl + "/Balance/BalanceWithdraw"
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
                                            if (response.getBoolean("data")) {
                                                AppUtil.showToastSafe(getActivity(), getResources().getString(R.string.purse_cash_result_ok));
                                                getActivity().finish();
                                            }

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
    }

    @OnClick(R.id.bind_account)
    public void click(TextView textView) {
        // Opens the account-binding form in the same ll_my_purse container that the purse screen
        // uses.
        FragmentUtil.replaceFragment(getActivity(), R.id.ll_my_purse, new FRAddZFB(), true);
    }
}
