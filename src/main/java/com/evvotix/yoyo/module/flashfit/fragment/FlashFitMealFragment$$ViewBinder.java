/*
 * Wires the meal fragment's layout into its fields: the content container, the info text, and
 * three option texts. A click on any option forwards to the fragment's onMealCick with the tapped
 * view. bind needs a layout holding all five ids, otherwise the lookup fails and names the missing
 * field. unbind nulls the five fields.
 */
package com.evvotix.yoyo.module.flashfit.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class FlashFitMealFragment$$ViewBinder<T extends FlashFitMealFragment> implements ButterKnife.ViewBinder<T> {
    public FlashFitMealFragment$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.llSlimContent = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_slim_content, "field 'llSlimContent'"), R.id.ll_slim_content, "field 'llSlimContent'");
        // The description names both the field and the method, so a missing view is reported for
        // either use. The same found view is then cast and given the listener.
        View view = (View) finder.findRequiredView(source, R.id.tv_less, "field 'tvLess' and method 'onMealCick'");
        target.tvLess = (TextView) finder.castView(view, R.id.tv_less, "field 'tvLess'");
        // target is final so these anonymous listeners can capture it. onMealCick tells the three
        // options apart by v's id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onMealCick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_perfect, "field 'tvPerfect' and method 'onMealCick'");
        target.tvPerfect = (TextView) finder.castView(view, R.id.tv_perfect, "field 'tvPerfect'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onMealCick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_more, "field 'tvMore' and method 'onMealCick'");
        target.tvMore = (TextView) finder.castView(view, R.id.tv_more, "field 'tvMore'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onMealCick(v);
            }
        });
        target.tvInfo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_info, "field 'tvInfo'"), R.id.tv_info, "field 'tvInfo'");
    }

    @Override
    public void unbind(T target) {
        // After this the fragment's view fields are null, so code that touches them must run
        // between bind and unbind.
        target.llSlimContent = null;
        target.tvLess = null;
        target.tvPerfect = null;
        target.tvMore = null;
        target.tvInfo = null;
    }
}
