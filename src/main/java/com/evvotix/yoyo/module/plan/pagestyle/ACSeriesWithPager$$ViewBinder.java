/*
 * Binds the pager activity's views and its reset click. bind looks up each required view by id,
 * casts it and stores it in the target's field, then attaches a debounced listener to the reset
 * text. unbind nulls the same three fields so the views are not held after teardown.
 */
package com.evvotix.yoyo.module.plan.pagestyle;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

/**
 * AcSeriesWithPager View绑定
 */

public class ACSeriesWithPager$$ViewBinder<T extends ACSeriesWithPager> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws, naming the quoted field, when the id is missing from the
        // inflated layout, so each of these views must exist there.
        target.viewPage = (ViewPager) finder.castView((View) finder.findRequiredView( source, R.id.viewPage,"field 'viewPage'"), R.id.viewPage,"field 'viewPage'");
        target.iv_headbg = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_headbg, "field 'iv_headbg'"), R.id.iv_headbg, "field 'iv_headbg'");
        target.llSeriesReset = (LinearLayout) finder.castView((View) finder.findRequiredView( source, R.id.ll_series_reset, "field 'llSeriesReset'"), R.id.ll_series_reset, "field 'llSeriesReset'");

        ((View) finder.findRequiredView(source, R.id.tv_series_reset, "method 'restSerise'")).setOnClickListener(new ResetClickListener(this, target));
    }

    @Override
    public void unbind(T target) {
        target.viewPage = null;
        target.iv_headbg = null;
        target.llSeriesReset = null;
    }

    /** The reset text's click: calls restSerise. */
    static class ResetClickListener extends DebouncingOnClickListener {
        private final ACSeriesWithPager target;

        ResetClickListener(ACSeriesWithPager$$ViewBinder<?> binder, ACSeriesWithPager target) {
            this.target = target;
        }

        @Override
        public void doClick(View v) {
            target.restSerise(v);
        }
    }
}
