/*
 * Binds the two run-mode text views of ACRunInStart and sends clicks on them and on the cancel
 * view to the activity's cancle method. Each listener casts the clicked view to TextView, so each
 * bound view must be a TextView.
 */
package com.evvotix.yoyo.module.run;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACRunInStart$$ViewBinder<T extends com.evvotix.yoyo.module.run.ACRunInStart> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup both fills mTextRunWithOther and attaches the click handler, so the layout must
    // contain tv_run_withother.
    view = finder.findRequiredView(source, R.id.tv_run_withother, "field 'mTextRunWithOther' and method 'cancle'");
    target.mTextRunWithOther = finder.castView(view, R.id.tv_run_withother, "field 'mTextRunWithOther'");
    // DebouncingOnClickListener ignores a repeat click that arrives while the previous one is
    // still being handled, so one tap starts one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.cancle((TextView) finder.castParam(p0, "doClick", 0, "cancle", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tv_run_myself, "field 'mTextRunMySelf' and method 'cancle'");
    target.mTextRunMySelf = finder.castView(view, R.id.tv_run_myself, "field 'mTextRunMySelf'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.cancle((TextView) finder.castParam(p0, "doClick", 0, "cancle", 1));
      }
    });
    // tv_cancle gets only a click handler and no field, so unbind does not touch it.
    view = finder.findRequiredView(source, R.id.tv_cancle, "method 'cancle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.cancle((TextView) finder.castParam(p0, "doClick", 0, "cancle", 2));
      }
    });
  }

  /**
   * Clears the two stored views; nothing else was assigned in bind.
   */
  @Override public void unbind(T target) {
    target.mTextRunWithOther = null;
    target.mTextRunMySelf = null;
  }
}
