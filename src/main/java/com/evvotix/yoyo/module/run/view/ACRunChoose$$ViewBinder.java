/*
 * Wires ACRunChoose to its layout through ButterKnife. bind looks up the indoor, outdoor and
 * cancel views in source and stores the first two in the target's fields. A click on any of the
 * three reaches target.cancle, with the clicked view cast to TextView. unbind clears the two
 * stored fields again.
 */
package com.evvotix.yoyo.module.run.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACRunChoose$$ViewBinder<T extends ACRunChoose> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this description in its message if the id is missing, so
        // every id here must exist in the layout the target inflated.
        view = finder.findRequiredView(source, R.id.tv_run_inroom, "field 'mTextRunIn' and method 'cancle'");
        target.mTextRunIn = finder.castView(view, R.id.tv_run_inroom, "field 'mTextRunIn'");
        // The debouncing listener ignores further clicks until it re-enables itself on the main
        // thread, so a quick double tap calls cancle only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancle(finder.<TextView>castParam(p0, "doClick", 0, "cancle", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.tv_run_outroom, "field 'mTextRunOut' and method 'cancle'");
        target.mTextRunOut = finder.castView(view, R.id.tv_run_outroom, "field 'mTextRunOut'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancle(finder.<TextView>castParam(p0, "doClick", 0, "cancle", 0));
            }
        });
        // The cancel view gets no field, only the shared handler; its id matches neither branch in
        // cancle, so it just closes the screen.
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
        // Only the two stored fields are cleared, since the cancel view was never kept.
        target.mTextRunIn = null;
        target.mTextRunOut = null;
    }
}
