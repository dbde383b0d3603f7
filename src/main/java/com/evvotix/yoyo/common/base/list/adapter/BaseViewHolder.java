/*
 * Keeps the bound item and position in public fields for subclasses, which override bind to fill
 * their views. It also colours #topic# runs in a text.
 */
package com.evvotix.yoyo.common.base.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evvotix.yoyo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A row of a BaseRecycleAdapter: bind(data, position) keeps the item and its position, and the
 * adapter hands in its child click listener.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * A topic is a '#', one or more non-'#' characters, and a closing '#'. For example, "#run# and
     * #diet#" gives two matches, while "##" and an unclosed "#run" give none.
     */
    private static final Pattern TOPIC = Pattern.compile("#[^#]+#");

    public Context context;
    public T data;
    public int position;
    public BaseRecycleAdapter.OnItemChildClickListener itemChildClickListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    public void bind(T data, int position) {
        this.data = data;
        this.position = position;
    }

    public Context getContext() {
        return context;
    }

    public BaseRecycleAdapter.OnItemChildClickListener getItemChildClickListener() {
        return itemChildClickListener;
    }

    /** Shows text with each #topic# in the topic colour. */
    public void setTextWithTopic(TextView textView, String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = TOPIC.matcher(text);
        while (matcher.find()) {
            // Colours exactly each matched range, including both '#'. EXCLUSIVE_EXCLUSIVE keeps
            // text later inserted at a span's edges uncoloured.
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_new_slim_green)),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }
}
