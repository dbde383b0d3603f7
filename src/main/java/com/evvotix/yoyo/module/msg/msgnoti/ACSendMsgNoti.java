/*
 * Screen for writing a reply to one notification. It reads the target user, feed, comment and
 * comment type from the launching intent, keeps the publish action enabled only while the field
 * holds text, and sends the trimmed text through ApiClient. A successful response shows a toast
 * and closes the screen; a failure response or network error is reported and the screen stays
 * open.
 */
package com.evvotix.yoyo.module.msg.msgnoti;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;

import org.json.JSONObject;

public class ACSendMsgNoti extends BaseACCompat implements TextWatcher {

    EditText editContent;
    /**
     * Selects which ApiClient call sendReply makes; commentType 3 sets it to false, and any other
     * value, including the default 1 when the extra is absent, sets it to true.
     */
    public boolean isNormalComment = true;
    private String targetUid;
    private String commentId;
    private String feedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acsend_msg_noti);
        editContent = (EditText) findViewById(R.id.ed_feed_reply);
        onTitleBarReady();


        int commentType = getIntent().getIntExtra("commentType", 1);
        if (commentType == 3){
            isNormalComment = false;
        }else{
            isNormalComment = true;
        }
        // Any missing string extra comes back as null, so a missing nick shows as the text null in
        // the title and hint.
        String nick = getIntent().getStringExtra("nick");
        targetUid = getIntent().getStringExtra("uid");
        feedId = getIntent().getStringExtra("feedId");
        commentId = getIntent().getStringExtra("commentId");
        setTitle("回复@" + nick);
        editContent.addTextChangedListener(this);
        editContent.requestFocus();
        editContent.setHint("@"+nick);
        // The field takes focus before the keyboard is toggled, so typing goes straight into it.
        CommonUtils.toggleKeyboard(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        menu.findItem(R.id.action_ok).setTitle("发布");
        // Publish is enabled once there is at least one character, spaces included. Empty
        // text keeps it disabled.
        if (this.editContent.getText().length() > 0) {
            menu.findItem(R.id.action_ok).setEnabled(true);
        } else {
            menu.findItem(R.id.action_ok).setEnabled(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_ok) {
            // Leading and trailing whitespace is trimmed before sending; for example "  hi " is
            // sent as "hi".
            String content = editContent.getText().toString().trim();
            if (!TextUtils.isEmpty(content)){
                sendReply(content);
            }else{
                showToastMessage("不能回复空");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a client whose listeners handle the outcome, then issues exactly one request. A
     * response that JsonHelper reports as success toasts and finishes; otherwise the response's
     * message is shown. Volley errors go to showVolleyError.
     */
    public void sendReply(final String content){
        ApiClient apiClient = new ApiClient(getActivityContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    showToastMessage("回复成功");
                    finish();

                }else{
                    showJsonToast(response);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyError(error);
            }
        });
        // Both calls take the same four values in the same order; only the endpoint differs by
        // comment type.
        if (isNormalComment){
            apiClient.commentFeed(feedId, content, commentId, targetUid);
        }else{
            apiClient.addSlimComment(feedId, content, commentId, targetUid);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit invalidates the menu, which makes onCreateOptionsMenu run again and recompute
        // whether publish is enabled.
        invalidateOptionsMenu();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
