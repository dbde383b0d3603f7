/*
 * Sends one list request to the server per load, choosing the ApiClient call from getApiType and
 * the parameter hooks that subclasses override. loadData records in isLoading whether this is a
 * next-page load, may replay a cached first page through handleResponse, sends the request and
 * sets isRequesting. The listeners built in createRequest clear isRequesting and pass a response
 * with errno 0 to handleResponse and then cacheResponse, and anything else to onError. The default
 * type API_NULL makes loadData return at once, so a subclass must override getApiType to load at
 * all.
 */
package com.evvotix.yoyo.common.base.list;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.error.VolleyErrors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FRAPIMode<T> extends BaseFRCompat {
    public enum ApiType {

        API_FEED,
        API_FEED_HERO,
        API_COURSE,
        API_FEED_DETAIL,
        API_TOPIC_FEED,
        API_SLIM_COMMENT,
        API_SLIM_COMMENT_NEW,
        API_MSG_LIST,
        API_HOT_TOPIC,
        API_SYS_TOPIC,
        API_CONTACT_LIST,
        API_ARITCLE_LIST,
        API_SEARCH_GLABEL,
        API_SEARCH_CHANNEL,
        API_NULL
    }
    /**
     * Set by loadData to its loadMore argument and read by subclasses and cacheResponse to tell a
     * next-page response from a first-page one.
     */
    public boolean isLoading = false;
    /**
     * True from sending a request until its success or error listener runs.
     */
    public boolean isRequesting = false;

    /**
     * Off by default; enableCache or setCacheEnabled turn on saving and replaying the first page.
     */
    private boolean cacheEnabled = false;
    /**
     * Passed to the article list and channel search calls through getPageIndex; this class never
     * changes it.
     */
    public int pageIndex=1;

    public ArrayList<T>dataList= new ArrayList<>();
    public static final int DEFAULT_CODE = 0;
    public ApiClient createRequest() {
        return new ApiClient(getActivity(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                onSuccess((JSONObject) response);
            }

            public void onSuccess(JSONObject json) {

                isRequesting = false;
                // A response without an errno field counts as -1 and so goes to onError with the
                // server message.
                int errno = JsonHelper.getErrno(json,-1);
                if (errno == 0) {
                    // A parse error in handleResponse is printed and the response is still offered
                    // to the cache.
                    try {
                        handleResponse(json,false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cacheResponse(json);
                } else {

                    String errmsg = JsonHelper.getErrmsg(json);
                    onError(errmsg);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Cleared before onError so that a retry made from onError is not ignored by the
                // in-flight check.
                isRequesting = false;
                onError(VolleyErrors.getErrorMessage(volleyError));
                Logger.info("json____error",VolleyErrors.getErrorMessage(volleyError));
            }
        });
    }

    public String getKeyword() {

        return "";
    }

    public String getChannel() {

        return "";
    }


    public abstract void onError(String tuid);
    public abstract void handleResponse(JSONObject json,boolean isFromCache) throws JSONException;

    protected ApiType getApiType() {

        return ApiType.API_NULL;
    }

    protected int getPageSize() {

        return 20;
    }

    protected synchronized void loadData(boolean loadMore) {


        ApiType apiType = getApiType();
        if (apiType == ApiType.API_NULL) {

            return;
        } else {
            // Set before the cached replay and the request, so both the replay and the later
            // response see which kind of load this is.
            isLoading = loadMore;
            ApiClient createRequest = createRequest();
            // On a first-page load with the cache on, the stored page goes to handleResponse at
            // once with isFromCache true, so rows show before the network answer arrives and
            // replaces them.
            if (cacheEnabled && !loadMore) {
                JSONObject cacheJson = loadCache();
                if (cacheJson != null) {

                    try {
                        handleResponse(cacheJson,true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            // Each type maps to one ApiClient call fed by the matching parameter hooks, whose
            // defaults are empty strings; API_MSG_LIST also sends getPageSize.
            switch (apiType) {
                case API_FEED:
                    createRequest.getFeedByUid(getFeedType(), getFeedParam());
                    break;
                case API_FEED_HERO:
                    createRequest.getNewFeedList(getFeedParam(), "");
                    break;
                case API_TOPIC_FEED:
                    createRequest.getNewFeedList(getFeedParam(), getTopicId());
                    break;
                case API_COURSE:
                    createRequest.getCourseByType(getCourseParam());
                    break;
                case API_FEED_DETAIL:
                    createRequest.getFeedInfo(getDetailId(), getDetailParam());
                    break;
                case API_SLIM_COMMENT_NEW:
                    createRequest.getCommentInfo(getCommentParam(), getFeedParam());
                    break;
                case API_MSG_LIST:
                    createRequest.getMsgList(getCommentParam(),getPageSize());
                    break;
                case API_CONTACT_LIST:
                    createRequest.getUserInfoByUidList(getFilterList());
                    break;
                case API_HOT_TOPIC:
                    createRequest.getHotTopic();
                    break;
                case API_SYS_TOPIC:
                    createRequest.getSysTopic();
                    break;
                case API_ARITCLE_LIST:
                    createRequest.getArticleList(getPageIndex());
                    break;
                case API_SEARCH_GLABEL:
                    createRequest.searchIndex(getKeyword());
                    break;
                case API_SEARCH_CHANNEL:
                    createRequest.searchTypes(getPageIndex(), getKeyword(), getChannel());
                    break;
            }


            isRequesting = true;
        }

    }


    public void cacheResponse(JSONObject json) {

        // Only first-page responses are stored, and only when data is a non-empty array;
        // object-shaped data and empty pages leave the previous entry as it was.
        if (cacheEnabled&& !isLoading) {
            try {
                if (json.has("data") && json.get("data") instanceof JSONArray) {
                    JSONArray arrObj= json.getJSONArray("data");
                    if (arrObj!=null&&arrObj.length()>0) {
                        AppState.getStore().putValue(getCacheKey(), json.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }



        }
    }
    public JSONObject loadCache() {

        // A missing or empty entry gives null, and so does one that fails to parse.
        String json = AppState.getStore().getValue(getCacheKey());
        JSONObject cacheJson = null;
        if (!TextUtils.isEmpty(json)) {
            try {

                cacheJson = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cacheJson;
    }
    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }
    /**
     * 分页加载接口数据设置cache;
     */
    public void enableCache() {

        this.setCacheEnabled(true);
    }

    public String getCacheKey() {

        // The key is the enum constant's name, such as API_FEED, so every list of the same API
        // type shares one cached page.
        return getApiType() + "";
    }
    protected String getFeedType() {

        return "";
    }

    protected String getCourseParam() {

        return "";
    }

    protected String getFeedParam() {

        return "";
    }

    protected String getTopicId() {

        return "";
    }

    protected String getDetailId() {

        return "";
    }

    protected String getDetailParam() {

        return "";
    }

    protected String getCommentParam() {

        return "";
    }

    protected String getExtraParam() {

        return "";
    }

    protected int getStartPage() {

        return 1;
    }


    public int getPageIndex() {

        return pageIndex;
    }

    /**
     * Read only for API_CONTACT_LIST; the default is a new empty list.
     */
    protected ArrayList<String>getFilterList(){
        return new ArrayList<String>();
    }

}
