/*
 * Turns an HTML string into styled text whose links open nothing, and paints the text from a given
 * index to the end in one color.
 */
package com.evvotix.yoyo.common.util;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

public class HtmlTextUtil{

    /**
     * 在链接范围上设置一个点击时不做任何事的ClickableSpan
     * @param spannableStringBuilder
     * @param urlSpan
     */
    private static void disableLink(SpannableStringBuilder spannableStringBuilder, URLSpan urlSpan) {
        // The URLSpan is removed; a ClickableSpan with the same range and flags takes its
        // place.
        int start = spannableStringBuilder.getSpanStart(urlSpan);
        int end = spannableStringBuilder.getSpanEnd(urlSpan);
        int flag = spannableStringBuilder.getSpanFlags(urlSpan);
        spannableStringBuilder.removeSpan(urlSpan);
        ClickableSpan myUrlSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };
        spannableStringBuilder.setSpan(myUrlSpan, start, end, flag);
    }

    public static CharSequence fromHtmlColored(String htmlText, int color, int startIndex) {
        Spanned spanned = Html.fromHtml(htmlText);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        // getSpans returns an array snapshot, so removing and adding spans inside the loop does
        // not disturb the iteration.
        URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans)
            disableLink(spannableStringBuilder, urlSpan);
        // startIndex must lie within 0..length or setSpan throws. With "<a href='x'>ab</a>cd" and
        // startIndex 2, only "cd" is colored, and EXCLUSIVE_INCLUSIVE also colors text appended at
        // the end later.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), startIndex, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }
}
