package com.evvotix.yoyo.module.msg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 用户搜索
 */
public class ACSearch extends BaseACCompat implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * 日志标签
     */
    private static final String TAG = "ACSearch";

    @Bind(R.id.title_bar_left_tv)
    TextView mTextBack;

    @Bind(R.id.title_bar_center_tv)
    TextView mTextTitle;

    @Bind(R.id.tv_search_tip)
    TextView mTextSearchTip;

    @Bind(R.id.tv_search_tip_noresult)
    TextView mTextSearchTipNoResult;

    @Bind(R.id.et_text)
    EditText mEditText;

    @Bind(R.id.list_yoyoxm)
    ListView mListView;


    /**
     * Holds at most one user. A successful search replaces this list with a new one and gives it
     * to the adapter, so this field and adapter.users must stay the same object for onItemClick to
     * index what is drawn.
     */
    List searchResults = new ArrayList();
    UserListAdapter adapter = null;

    //******************************** Activity主要生命周期 Start ****************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search);
        ButterKnife.bind(this);

        mTextBack.setVisibility(View.VISIBLE);
        mTextTitle.setText(getResources().getString(R.string.find_runner));

        mTextSearchTip.setVisibility(View.GONE);
        mTextSearchTipNoResult.setVisibility(View.GONE);
        // Makes the keyboard show a search key, so onEditorAction receives IME_ACTION_SEARCH.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setOnEditorActionListener(this);

        // 初始化列表
        adapter = new UserListAdapter(this, searchResults);
        // The adapter shares searchResults by reference, so clearing the list and calling
        // notifyDataSetChanged empties the view.
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);


    }
    //******************************** Activity主要生命周期 End ****************************************

    @OnClick(2131689691)
    public void run(TextView view) {
        // Hides the keyboard before finishing so it does not stay open after this screen closes.
        CommonUtils.hideKeyboard(this);
        finish();
    }

    @OnClick(R.id.title_bar_left_tv)
    public void onbtnback(View view) {
        this.finish();
    }


    /**
     * 软件盘action回车搜索
     *
     * @param tv       tv
     * @param actionId actionId
     * @param event    event
     * @return boolean
     */
    @Override
    public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {

        // Handles both the IME search action and a hardware Enter key. event is null for IME
        // actions, hence the null check.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String key = mEditText.getText().toString();
            // An empty query sends no request. It clears the previous result and hides both tips.
            if (TextUtils.isEmpty(key)) {
                searchResults.clear();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                mTextSearchTipNoResult.setVisibility(View.GONE);
                mTextSearchTip.setVisibility(View.GONE);
            } else {
                searchUser(key); // 查找用户
            }
        }
        // Returning false leaves the action unconsumed, so default handling still runs.
        return false;
    }

    /**
     * 查找用户
     *
     * @param yoyoNum yoyo号
     */
    private void searchUser(final String yoyoNum) {

        // 拼接请求参数
        JSONObject object = new JSONObject();
        try {
            object.put("yoyo_num", yoyoNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both the response and the error listener dismiss this loading indicator.
        showLoading();
        // json请求
        GzipJsonRequest request = new GzipJsonRequest(Request.Method.POST, AppConfig2.BASE_URL + "/userInfo/getFriendProfile",
                CommonUtils.addCommonParams(object), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                handleSearchResponse(response);
            }

            /**
             * 处理请求返回的结果信息
             * @param response response
             */
            public void handleSearchResponse(JSONObject response) {

                dismissAllLoading();
                try {
                    // When checkSession returns false nothing more is done, and the list and tips
                    // stay as they were.
                    if (!CommonUtils.checkSession(ACSearch.this, response)) {
                        return;
                    }
                    switch (response.optInt("errno")) {

                        case 0:
                            // 处理返回的结果
                            final Object user = response.opt("data");
                            // An empty string or an empty JSON object is shown as no result for the entered number.
                            User uu = null;
                            if (!TextUtils.isEmpty(user.toString()) && !user.toString().equals("{}")) {
                                uu = new Gson().fromJson(user.toString(), User.class);
                            }
                            if (null != uu) {
                                // A new list is built and given to the adapter instead of
                                // clearing the old one, so searchResults and adapter.users
                                // stay the same object.
                                searchResults = new ArrayList<User>();
                                searchResults.add(uu); // 添加结果并更新界面
                                adapter.users = searchResults;
                                adapter.notifyDataSetChanged();
                                mTextSearchTip.setVisibility(View.VISIBLE);
                                mTextSearchTipNoResult.setVisibility(View.GONE);
                            } else {
                                searchResults.clear();
                                adapter.notifyDataSetChanged();
                                mTextSearchTip.setVisibility(View.GONE);
                                mTextSearchTipNoResult.setVisibility(View.VISIBLE);
                                mTextSearchTipNoResult.setText("没有找到与 '" + "'" + yoyoNum + "'' 相关的结果");
                            }
                            break;

                        // Any non-zero errno is shown as no result for the entered number.
                        default:
                            searchResults.clear();
                            adapter.notifyDataSetChanged();
                            mTextSearchTip.setVisibility(View.GONE);
                            mTextSearchTipNoResult.setVisibility(View.VISIBLE);
                            mTextSearchTipNoResult.setText("没有找到与 '" + "'" + yoyoNum + "'' 相关的结果");
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while reading the response ends in a generic server-error
                    // toast.
                    Logger.logException(e);
                    AppUtil.showToast(ACSearch.this, getString(R.string.http_error_server));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                AppUtil.showToast(ACSearch.this, VolleyErrors.getErrorMessage(error));
                dismissAllLoading();
            }
        });

        GlobalApplication.getInstance2().addToRequestQueue(request, TAG);
    }


    /**
     * 点击用户跳转到他的动态列表
     *
     * @param parent   parent
     * @param view     view
     * @param position position
     * @param id       id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes searchResults directly, because the adapter draws the same list.
        User user = (User) searchResults.get(position);
        if (user != null) {
            Intent i = new Intent(this, ACMomentsList.class);
            i.putExtra(IntentKeys.UID, user.uid);
            startActivity(i);
        }
    }

}
