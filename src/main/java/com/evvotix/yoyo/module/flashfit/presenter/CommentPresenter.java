/*
 * Fills a LinearLayout with one inflated row per entry of a JSON comment array. Each row shows
 * "nick:content", with the nick and colon coloured green. showComments clears the container, then
 * inflates each row and fills it through bindComment.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.yoyo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPresenter extends BasePresenter {

    private LinearLayout container;

    private Context context;

    LayoutInflater inflater;

    public CommentPresenter(Context context, LinearLayout container) {
        this.container = container;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 显示评论
     *
     * @param comments
     */
    public void showComments(JSONArray comments) {
        JSONObject comment;

        // A null or empty array returns before removeAllViews, so rows already in the container
        // stay.
        if (comments == null) {
            return;
        }
        int len = comments.length();
        if (len <= 0) {
            return;
        }

        container.removeAllViews();
        for (int i = 0; i < len; i++) {
            // An entry that is not a JSON object is logged and skipped; the other entries still
            // get rows.
            try {
                comment = comments.getJSONObject(i);
                //动态绑定
                View itemView = inflater.inflate(R.layout.layout_slimhero_comment_view, null);
                bindComment((TextView) itemView.findViewById(R.id.tv_comment), comment);
                container.addView(itemView);
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
    }


    public void bindComment(TextView textView, final JSONObject comment) {
        // optString gives "" for a missing key, so a comment with no nick becomes ":content" with
        // only the colon coloured.
        String nick = comment.optString("nick");
        String content = comment.optString("comment_content");
        String all = nick + ":" + content;
        SpannableString spannableString = new SpannableString(all);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#03c683"));
        // The span ends at nick.length() + 1 to take in the colon. For nick "Ann" and content
        // "hi", the text is "Ann:hi" and the span covers 0..4, that is "Ann:".
        spannableString.setSpan(greenSpan, 0, nick.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }
}
