/*
 * Shows the user's run records as a pull-to-refresh list grouped into sections keyed by the start
 * of each record's end time. onCreate sets the title, binds an adapter to the shared sections map,
 * applies padding and requests page 1. Pulling from the end requests the next page. Each
 * successful response parses the records into sections, clearing them first for page 1, then posts
 * a handler message that hands the map to the adapter and rebuilds it. A failed request rolls the
 * page counter back so the same page is asked for again on the next pull.
 */
package com.evvotix.yoyo.module.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.pulltorefresh.library.PullToRefreshBase;
import com.evvotix.yoyo.common.control.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ACMyRecord extends BaseACCompat implements View.OnClickListener {

    /**
     * Passed to cancelPendingRequests in onDestroy.
     */
    private static final String TAG = "AGMyRecord";
    @Bind(R.id.title_bar_left_tv)
    TextView title_bar_left_tv;
    @Bind(R.id.title_bar_center_tv)
    TextView title_bar_center_tv;
    @Bind(R.id.title_bar_right_tv)
    TextView title_bar_right_tv;
    RecordSectionAdapter adapter = null;
    private PullToRefreshPinnedSectionListView pullListView;
    /**
     * addPadding selects 16dp list padding in applyPadding and isFastScroll feeds
     * setFastScrollEnabled in showSections; all four flags are written to the saved-state bundle.
     */
    private boolean addPadding;
    private boolean hasHeaderAndFooter;
    private boolean isFastScroll;
    private boolean isShadowVisible = true;
    /**
     * Insertion-ordered map from section key to records, so sections appear in the order their
     * first record arrived. The same instance is given to the adapter.
     */
    public LinkedHashMap<String, List<RunRecord>> sections = new LinkedHashMap<>();
    /**
     * Last requested page: reset to 1 on pull-from-start, incremented on pull-from-end,
     * decremented when that page's request fails.
     */
    int page = 1;

    @OnClick(R.id.title_bar_left_tv)
    public void run(TextView textview) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_record);
        ButterKnife.bind(this);
        initRecordTitleBar();
        // The adapter must exist before loadPage, because the page-1 response clears
        // adapter.recordsByDate.
        showSections(sections);
        applyPadding();
        loadPage(page);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("isFastScroll", isFastScroll);
        outState.putBoolean("addPadding", addPadding);
        outState.putBoolean("isShadowVisible", isShadowVisible);
        outState.putBoolean("hasHeaderAndFooter", hasHeaderAndFooter);
    }

    @OnClick(R.id.tv_back)
    public void onbackclick(View v) {
        finish();
    }

    /**
     * 设置listview padding
     */
    private void applyPadding() {
        float density = getResources().getDisplayMetrics().density;

        // With density 2.0 and addPadding true, each side gets 32 px; with addPadding false, each
        // side gets 0.
        int leftRightPadding = addPadding ? (int) (16 * density) : 0;

        getListView().setPadding(leftRightPadding, leftRightPadding, leftRightPadding, leftRightPadding);

    }

    /**
     * Finds the list view and attaches the listeners only on the first call. Every call resets the
     * mode to PULL_FROM_END and the loading labels, so calling it after a response has disabled
     * loading turns pulling back on.
     */
    public ListView getListView() {
        if (pullListView == null) {
            pullListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.list);
            pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(final PullToRefreshBase<ListView> refreshView) {

                    DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_24HOUR
                                    | DateUtils.FORMAT_ABBREV_ALL);

                    // 底部Label
                    pullListView.getLoadingLayoutProxy().setReleaseLabel("加载更多");

                    // Pull-from-start restarts at page 1, whose response clears the existing
                    // sections. Pull-from-end moves on to the next page.
                    if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        page = 1;
                        loadPage(page);
                    } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                        page++;
                        loadPage(page);
                    }

                    // 稍作延迟后结束刷新状态
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView.onRefreshComplete();
                                }
                            });
                        }
                    }).start();
                }

            });
            pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }

            });
        }
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullListView.getLoadingLayoutProxy().setReleaseLabel("加载更多");
        pullListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        pullListView.getLoadingLayoutProxy().setPullLabel("");
        pullListView.getLoadingLayoutProxy().setRefreshingLabel("");
        return pullListView.getRefreshableView();
    }

    private void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    private void initRecordTitleBar() {
        title_bar_center_tv.setText(getResources().getString(R.string.run_record));
        title_bar_center_tv.setBackgroundResource(0);
        title_bar_right_tv.setBackgroundResource(0);
    }


    @SuppressLint("NewApi")
    private void showSections(LinkedHashMap<String, List<RunRecord>> sections) {
        getListView().setFastScrollEnabled(isFastScroll);

        // The adapter receives the same sections map that requestRecords fills.
        adapter = new RecordSectionAdapter(this, R.layout.item_section_my_record,
                R.id.tv_section_myrecord, sections);
        setListAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        AppUtil.showToastSafe(ACMyRecord.this, "Item: " + v.getTag());
    }

    /**
     * 加载某页数据
     *
     * @param pageNumber 页码
     */
    public void loadPage(int pageNumber) {
        showTip("");
        requestRecords(AppConfig2.getUserId(), pageNumber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalApplication.getInstance2().cancelPendingRequests(TAG);
    }

    /**
     * pageNumber is captured by the callbacks, so each response knows which page it answers even
     * if page has changed since.
     */
    private void requestRecords(String uid, final int pageNumber) {
        new ApiClient(this, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    try {
                        // Records are read from the "data" array nested inside the top-level
                        // "data" object.
                        JSONArray arr = response.getJSONObject("data").getJSONArray("data");
                        Gson gson = new Gson();
                        // The token is for a single RunRecord, because each array element is
                        // parsed on its own.
                        Type listType = new TypeToken<RunRecord>() {
                        }.getType();
                        //如果获取第一页数据，则清空已有数据
                        if (pageNumber == 1) {
                            sections.clear();
                            adapter.recordsByDate.clear();
                            if (arr.length() == 0) {
                                pullListView.setEmptyView(findViewById(R.id.tv_empty_view));
                                //如果获取第一页数据为空，则禁止滚动加载
                                pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            } else if (arr.length() < 10) {
                                pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        }
                        for (int i = 0; i < arr.length(); i++) {
                            RunRecord record = gson.fromJson(arr.get(i).toString(), listType);
                            String curr = "";
                            // The section key is the first 7 characters of endtime. An end time of
                            // 10 characters is keyed by its first 7, while one of 7 or fewer
                            // characters is used whole. A null endtime throws, and the catch below
                            // stops the loop with the remaining records skipped.
                            if (record.endtime.length() > 7) {
                                curr = record.endtime.substring(0, 7);
                            } else {
                                curr = record.endtime;
                            }
                            if (sections.containsKey(curr)) {
                                List<RunRecord> tmp = sections.get(curr);
                                tmp.add(record);
                                sections.put(curr, tmp);
                            } else {
                                List<RunRecord> tmp = new ArrayList<RunRecord>();
                                tmp.add(record);
                                sections.put(curr, tmp);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    // The adapter update goes through the handler's message queue rather than
                    // directly.
                    handler.sendMessageDelayed(handler.obtainMessage(0), 0);
                } else {
                    AppUtil.showToast(ACMyRecord.this, response.optString("errmsg"));
                    // The rollback happens only if this request is still the latest page. For
                    // example, if page 3 fails while page is 3, page goes back to 2. If a
                    // pull-from-start has already reset page to 1, it is left alone.
                    if (pageNumber > 1 && pageNumber == page) {
                        page--;
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pageNumber > 1 && pageNumber == page) {
                    page--;
                }
            }
        }).getRunInfoByUid(uid, "" + pageNumber);
    }

    /**
     * Message 0 points the adapter at sections, rebuilds its rows and notifies the list. The
     * handler is created with the activity, so it runs on the thread that constructed it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.recordsByDate = sections;
                    adapter.rebuild();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

    };
}
