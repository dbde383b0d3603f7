/*
 * Lets the user enter an account and a name to bind, and posts them to the server. The back label
 * pops the fragment back stack. Tapping the add row reads both fields, rejects either one if
 * empty, and builds a JSON body with the session token. The body goes to the add or save endpoint,
 * depending on the hosting ACMyPurse's bindState. On success the purse container switches to
 * FRCashMoeny. Server errors, session failures and network errors each end in a toast or in
 * checkSession's own handling.
 */
package com.evvotix.yoyo.module.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.FragmentUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;

import org.json.JSONException;
import org.json.JSONObject;

public class FRAddZFB extends BaseFR {
    private static final String TAG = "FRAddZFB";
    @Bind(R.id.title_bar_rl)    RelativeLayout title_bar_rl;
    @Bind(R.id.title_bar_left_tv)    TextView title_bar_left_tv;
    @Bind(R.id.title_bar_center_tv)    TextView title_bar_center_tv;
    @Bind(R.id.title_bar_right_tv)    TextView   title_bar_right_tv;
    @Bind(R.id.et_zfb_account)    EditText   et_zfb_account;
    @Bind(R.id.et_zfb_name)    EditText   et_zfb_name;
    @Bind(R.id.ll_add_click)    LinearLayout ll_add_click;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_add_zhifubao_account, container, false);
        ButterKnife.bind(this, view);
        // The back label is shown and the right label hidden; setBackgroundResource(0) clears the
        // title label's background.
        title_bar_left_tv.setVisibility(View.VISIBLE);
        title_bar_center_tv.setText(getResources().getString(R.string.add)+getResources().getString(R.string.zhifubao_account));
        title_bar_center_tv.setBackgroundResource(0);
        title_bar_right_tv.setVisibility(View.INVISIBLE);

        return view;
    }
    /**
     * Two run overloads exist. ButterKnife picks each by its click id, passing the clicked view
     * cast to the parameter type.
     */
    @OnClick(R.id.title_bar_left_tv)
    public void run(TextView textView){
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.ll_add_click)
    public void run(LinearLayout linearLayout){
        String account = et_zfb_account.getText().toString();
        String userName = et_zfb_name.getText().toString();
        submitAccount(account,userName);
    }
    private void submitAccount(String account,String userName) {
        // The account is checked before the name, so only the first missing field's tip is shown.
        if(TextUtils.isEmpty(account)){
            AppUtil.showToast(getActivity(), getResources().getString(R.string.add_acount_tip1));
            return;
        }
        if(TextUtils.isEmpty(userName)){
            AppUtil.showToast(getActivity(), getResources().getString(R.string.add_acount_tip2));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("token", AppState.getSysToken());
            json.put("bind_acc",account);
            json.put("bind_name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String apiUrl = "/UserBind/SaveUserBind";
        // The host activity must be an ACMyPurse, because getActivity() is cast without a check.
        ACMyPurse ACMyPurse = (ACMyPurse)getActivity();
        // bindState 0 (no account bound yet) selects the add endpoint. Any other value keeps the save endpoint.
        if(ACMyPurse.bindState==0){//第一次添加
             apiUrl = "/UserBind/AddUserBind";
        }
        // The body is the JSON above after addCommonParams has added the shared request fields.
        GzipJsonRequest request = new GzipJsonRequest( Request.Method.POST,
                AppConfig2.baseUrl +apiUrl,
                CommonUtils.addCommonParams(json), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response){
                try {
                    // When the session check fails, the method returns without any toast here.
                    if(!CommonUtils.checkSession(getActivity(), response)){
                        return;
                    }
                    switch(response.optInt("errno")){
                        case 0:
                            String rsp = response.optString("data");
                            // Only the string "true" in data counts as success. Any other data
                            // with errno 0 leaves the screen unchanged, with no message.
                            if("true".equals(rsp)){//添加成功了
                                // The new FRCashMoeny is placed in the ll_my_purse container of
                                // the host activity.
                                FragmentUtil.replaceFragment(getActivity(),R.id.ll_my_purse, new FRCashMoeny(),true);
                            }
                            break;
                        // Any non-zero errno shows the server's errmsg.
                        default:
                            AppUtil.showToast(getActivity(), response.optString("errmsg"));
                            break;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                    AppUtil.showToast(getActivity(), getResources().getString(R.string.http_error_server));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppUtil.showToast(getActivity(), VolleyErrors.getErrorMessage(volleyError));
            }
        });

        // The request is tagged with TAG, so the tag can be used to cancel it.
        GlobalApplication.getInstance2().addToRequestQueue(request, TAG);
    }




}
