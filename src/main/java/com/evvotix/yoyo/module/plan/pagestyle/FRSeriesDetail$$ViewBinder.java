/*
 * Connects each view field of FRSeriesDetail to its view in the inflated layout, and wires the two
 * page arrows to the fragment's click handler. bind looks up each required id, casts the view to
 * the field's type and stores it. unbind clears the same twelve fields, so the fragment holds no
 * views once its layout is gone.
 */
package com.evvotix.yoyo.module.plan.pagestyle;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

/**
 * Generic over T, so one binder serves FRSeriesDetail and any subclass that inherits these fields.
 */
public class FRSeriesDetail$$ViewBinder<T extends FRSeriesDetail> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted description names
    // the field in that error. A layout missing any of these ids therefore fails at bind time, not
    // later with a null field.
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.diet_date_progress, "field 'dietDateProgress'");
    target.dietDateProgress = finder.castView(view, R.id.diet_date_progress, "field 'dietDateProgress'");
    view = finder.findRequiredView(source, R.id.tv_weight, "field 'tvWeight'");
    target.tvWeight = finder.castView(view, R.id.tv_weight, "field 'tvWeight'");
    view = finder.findRequiredView(source, R.id.tv_weight_tips, "field 'tvWeightTips'");
    target.tvWeightTips = finder.castView(view, R.id.tv_weight_tips, "field 'tvWeightTips'");
    view = finder.findRequiredView(source, R.id.fl_weight, "field 'flWeight'");
    target.flWeight = finder.castView(view, R.id.fl_weight, "field 'flWeight'");
    view = finder.findRequiredView(source, R.id.tv_intake_cal, "field 'tvIntakeCal'");
    target.tvIntakeCal = finder.castView(view, R.id.tv_intake_cal, "field 'tvIntakeCal'");
    view = finder.findRequiredView(source, R.id.tv_intake_cal_tips, "field 'tvIntakeCalTips'");
    target.tvIntakeCalTips = finder.castView(view, R.id.tv_intake_cal_tips, "field 'tvIntakeCalTips'");
    view = finder.findRequiredView(source, R.id.tv_budget_cal, "field 'tvBudgetCal'");
    target.tvBudgetCal = finder.castView(view, R.id.tv_budget_cal, "field 'tvBudgetCal'");
    view = finder.findRequiredView(source, R.id.tv_budget_cal_tips, "field 'tvBudgetCalTips'");
    target.tvBudgetCalTips = finder.castView(view, R.id.tv_budget_cal_tips, "field 'tvBudgetCalTips'");
    // The description names both the field and leftclic because this one lookup feeds both the
    // field assignment and the click listener.
    view = finder.findRequiredView(source, R.id.ll_left, "field 'llLeft' and method 'leftclic'");
    target.llLeft = finder.castView(view, R.id.ll_left, "field 'llLeft'");
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap turns the page only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.leftclic(v);
        }
      });
    // Both arrows call the same leftclic, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.ll_right, "field 'llRight' and method 'leftclic'");
    target.llRight = finder.castView(view, R.id.ll_right, "field 'llRight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.leftclic(v);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_nets_content, "field 'llNetsContent'");
    target.llNetsContent = finder.castView(view, R.id.ll_nets_content, "field 'llNetsContent'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here. The click listeners set in bind stay on their views and go
    // away with the layout.
    target.tvDate = null;
    target.dietDateProgress = null;
    target.tvWeight = null;
    target.tvWeightTips = null;
    target.flWeight = null;
    target.tvIntakeCal = null;
    target.tvIntakeCalTips = null;
    target.tvBudgetCal = null;
    target.tvBudgetCalTips = null;
    target.llLeft = null;
    target.llRight = null;
    target.llNetsContent = null;
  }
}
