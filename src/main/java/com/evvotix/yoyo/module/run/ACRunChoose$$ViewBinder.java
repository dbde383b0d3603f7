/*
 * Binds the two run-choice text views of ACRunChoose and routes clicks on them and on the cancel
 * view to the activity's single cancle method. Each click listener casts the clicked view to
 * TextView before calling cancle, so every bound view must be a TextView.
 */
package com.evvotix.yoyo.module.run;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACRunChoose$$ViewBinder<T extends com.evvotix.yoyo.module.run.ACRunChoose> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This view is both stored in mTextRunIn and wired to cancle, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.tv_run_inroom, "field 'mTextRunIn' and method 'cancle'");
    target.mTextRunIn = finder.castView(view, R.id.tv_run_inroom, "field 'mTextRunIn'");
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, which stops a double tap from starting two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.cancle((TextView) finder.castParam(p0, "doClick", 0, "cancle", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tv_run_outroom, "field 'mTextRunOut' and method 'cancle'");
    target.mTextRunOut = finder.castView(view, R.id.tv_run_outroom, "field 'mTextRunOut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.cancle((TextView) finder.castParam(p0, "doClick", 0, "cancle", 1));
      }
    });
    // The cancel view is only wired to cancle and has no field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.tv_cancle, "method 'cancle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.cancle((TextView) finder.castParam(p0, "doClick", 0, "cancle", 2));
      }
    });
  }

  /**
   * Only the two field-backed views are nulled; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mTextRunIn = null;
    target.mTextRunOut = null;
  }
}
