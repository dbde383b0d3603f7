/*
 * Binds ACRunInStart to its layout through ButterKnife. The partner and solo option views are
 * stored in the target's fields. Together with the cancel view, their clicks are sent to
 * target.cancle with the view cast to TextView. unbind clears the two stored fields again.
 */
package com.evvotix.yoyo.module.run.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACRunInStart$$ViewBinder<T extends ACRunInStart> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id makes findRequiredView fail with this description in its message.
        view = finder.findRequiredView(source, R.id.tv_run_withother, "field 'mTextRunWithOther' and method 'cancle'");
        target.mTextRunWithOther = finder.castView(view, R.id.tv_run_withother, "field 'mTextRunWithOther'");
        // The debouncing listener ignores repeat clicks until it re-enables itself on the main
        // thread, so one quick double tap calls cancle once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancle(finder.<TextView>castParam(p0, "doClick", 0, "cancle", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.tv_run_myself, "field 'mTextRunMySelf' and method 'cancle'");
        target.mTextRunMySelf = finder.castView(view, R.id.tv_run_myself, "field 'mTextRunMySelf'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancle(finder.<TextView>castParam(p0, "doClick", 0, "cancle", 0));
            }
        });
        // The cancel view is only wired to the click handler, not stored, so cancle finishes
        // without starting anything.
        view = finder.findRequiredView(source, R.id.tv_cancle, "method 'cancle'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancle(finder.<TextView>castParam(p0, "doClick", 0, "cancle", 0));
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mTextRunWithOther = null;
        target.mTextRunMySelf = null;
    }
}
