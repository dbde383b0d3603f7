/*
 * Shows the user's balance detail list, loaded page by page from the BalanceDetailList endpoint
 * into a pull-to-refresh list. onCreate sets up the title bar and the refresh listener and
 * requests page 1. Pull-down resets the page counter and clears the rows, pull-up advances it, and
 * both call loadPage. loadPage posts the page number with the session token and user id, and its
 * response callback turns each returned entry into a three-key row map appended to detailList. On
 * any failure the shared page field is rolled back, so a later pull-up asks for the same page
 * again.
 */
package com.evvotix.yoyo.module.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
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
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.control.pulltorefresh.library.PullToRefreshBase;
import com.evvotix.yoyo.common.control.pulltorefresh.library.PullToRefreshListView;
import com.evvotix.yoyo.common.model.PurseModel;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的余额
 */
public class ACMyBalance extends BaseAC {
    @Bind(R.id.title_bar_center_tv)
    TextView title_bar_center_tv;

    @Bind(R.id.title_bar_rl)
    RelativeLayout title_bar_rl;

    @Bind(R.id.title_bar_left_tv)
    TextView title_bar_left_tv;

    @Bind(R.id.list)
    PullToRefreshListView listView;

    /**
     * Page last requested; starts at 1, is raised by pull-up and is lowered again, never below 1,
     * when that request fails.
     */
    int page = 1;

    private static final String TAG = "ACMyBalance";
    /**
     * Rows backing the adapter, each keyed by the three names that the SimpleAdapter maps onto
     * item_balance views; it grows across pages until a pull-down clears it.
     */
    ArrayList<HashMap<String, String>> detailList = new ArrayList<>();
    /**
     * Stays null until the first successful response, which creates and attaches the adapter;
     * later responses only notify it.
     */
    SimpleAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_balance);
        ButterKnife.bind(this);
        // BOTH enables the pull-down gesture, which reloads from page 1, and the pull-up gesture,
        // which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        loadPage(page);
        title_bar_rl.setBackgroundColor(getResources().getColor(R.color.bg_red_nomal));
        title_bar_center_tv.setBackgroundResource(0);
        title_bar_center_tv.setText(getResources().getString(R.string.balance_detail));
        title_bar_left_tv.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing before the request makes the rows of the new page 1 replace what was
                // shown instead of being appended to it.
                page = 1;
                detailList.clear();
                loadPage(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadPage(page);
            }
        });
    }


    private void loadPage(int p) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The page number is sent as a string, e.g. page 2 becomes "2".
            jsonObject.put("p", p + "");
            jsonObject.put("token", AppState.getSysToken());
            jsonObject.put("uid", AppConfig2.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading dialog opened here is closed through DialogUtils.dismissDialog on every
        // response and error path.
        showLoading();
        GzipJsonRequest request = new GzipJsonRequest(
                Request.Method.POST, AppConfig2.API_HOST + "/Balance/BalanceDetailList", CommonUtils.addCommonParams(jsonObject),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleDetailResponse(response);
                    }

                    public void handleDetailResponse(JSONObject response) {
                        try {
                            if (CommonUtils.checkSession(ACMyBalance.this, response)) {
                                // Runs only when CommonUtils.checkSession accepts the response;
                                // errno 0 means success, and any other value shows the server's
                                // errmsg as a toast.
                                switch (response.optInt("errno")) {
                                    case 0:
                                        JSONArray detailJsonArray = response.getJSONObject("data").getJSONArray("list");
                                        PurseModel model;
                                        Gson gson = new Gson();
                                        for (int i = 0; i < detailJsonArray.length(); i++) {
                                            HashMap<String, String> map = new HashMap<>();
                                            // Each array entry is turned back into JSON text and
                                            // parsed with Gson into PurseModel; only the action,
                                            // timestamp and amount are copied into the row.
                                            model = gson.fromJson(detailJsonArray.get(i).toString(), PurseModel.class);
                                            map.put("balance_detail_action", model.balance_detail_action);
                                            map.put("balance_detail_add_timestamp", model.balance_detail_add_timestamp);
                                            map.put("balance_detail_amt", model.balance_detail_amt);
                                            detailList.add(map);
                                        }
                                        DialogUtils.dismissDialog();
                                        // The first success attaches the empty view and builds the
                                        // adapter over detailList; afterwards the same list object
                                        // is reused, so notifying the adapter is enough.
                                        if (adapter == null) {

                                            listView.setEmptyView(findViewById(R.id.tv_empty_view));
                                            adapter = new SimpleAdapter(ACMyBalance.this, detailList,
                                                    R.layout.item_balance,
                                                    new String[]{"balance_detail_action",
                                                            "balance_detail_add_timestamp",
                                                            "balance_detail_amt"},
                                                    new int[]{R.id.tv_distance, R.id.tv_time, R.id.tv_money});
                                            listView.setAdapter(adapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                            listView.onRefreshComplete();
                                        }
                                        break;

                                    default:
                                        DialogUtils.dismissDialog();
                                        AppUtil.showToast(ACMyBalance.this, response.optString("errmsg"));
                                        // Undo the pull-up increment so the failed page is
                                        // retried: if the request for page 3 fails, page returns
                                        // to 2 and the next pull-up asks for 3 again.
                                        if (page > 1) page--;
                                        listView.onRefreshComplete();
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            // Also catches JSON and Gson failures from the success branch,
                            // reporting them as a generic server error and rolling back the page
                            // the same way.
                            Logger.error(TAG, e.toString());
                            DialogUtils.dismissDialog();
                            AppUtil.showToast(ACMyBalance.this, getResources().getString(R.string.http_error_server));
                            if (page > 1) page--;
                            listView.onRefreshComplete();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissDialog();
                AppUtil.showToast(ACMyBalance.this, VolleyErrors.getErrorMessage(error));
                if (page > 1) page--;
                listView.onRefreshComplete();
            }
        });

        // 加入任务队列
        GlobalApplication.getInstance2().addToRequestQueue(request, TAG);
    }


    /**
     * The back view in the title bar closes the screen.
     */
    @OnClick(R.id.title_bar_left_tv)
    public void run(TextView tv) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
