/*
 * Stores the JSON item and tag bound to one view, and turns the first part of a text set off by
 * full-width star characters into a coloured link that opens ACLuckGift. bindData keeps the item
 * and tag for subclasses, which pass them on from their own click handling. clear drops only the
 * item.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;

import org.json.JSONObject;

public class BaseHolder implements View.OnClickListener {

    public JSONObject data;

    public String tag;

    public void bindData(JSONObject data) {
        // The one-argument form binds with a null tag.
        bindData(data, null);
    }

    public void bindData(JSONObject data, String tag) {
        this.data = data;
        this.tag = tag;
    }

    public void clear() {
        // Only the item is cleared; the tag keeps its last bound value.
        data = null;
    }



    /**
     * 将两个＊之间的文字（含＊）设为可点击的链接
     */
    public void setLinkSpan(final Context context,TextView textView, String strAll, final String url) {

        // split drops trailing empty strings, so "abc＊" gives one piece, and a lone star gives
        // none.
        String[] strs = strAll.split("＊");

        // Text with no usable star pair is shown as plain text, with no span and no movement
        // method.
        if (strs.length < 2 ){
            textView.setText(strAll);
            return;
        }

        int red = context.getResources().getColor(R.color.color_new_slim_green);

        SpannableString spannableString = new SpannableString(strAll);
        int start, end;
        // For "ab＊cd＊ef" the pieces are "ab", "cd" and "ef", so start is 2 and end is 2+2+2=6,
        // which covers "＊cd＊". Only the first starred part is linked; the pieces after strs[1] get
        // no span.
        start = strs[0].length();
        // The +2 counts the two star characters, which are included in the link; it is capped at
        // the text length when the closing star is missing.
        end = Math.min(strs[0].length() + strs[1].length() + 2, strAll.length());
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        //处理点击事件
                        Intent intent = new Intent(context, ACLuckGift.class);
                        // The tap opens ACLuckGift from the given context, with the url passed in
                        // and a fixed title.
                        intent.putExtra("url", url);
                        intent.putExtra("title", "详情");
                        context.startActivity(intent);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(red),start, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(spannableString);
        //开始响应点击事件
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
    }
}
