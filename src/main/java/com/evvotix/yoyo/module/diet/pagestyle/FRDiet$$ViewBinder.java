/*
 * Connects FRDiet's view fields to its inflated layout: bind looks up each required id in source,
 * casts the view to the field's type and stores it on the target, and unbind sets the same fields
 * back to null. The two arrow containers also get click listeners that forward to target.leftclic.
 * bind has to run before FRDiet reads any bound field, and after unbind those fields are null
 * until the next bind.
 */
package com.evvotix.yoyo.module.diet.pagestyle;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.hookedonplay.decoviewlib.DecoView;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.diet.view.HoloCircularProgressBar;

/**
 * The binder assigns FRDiet's package-private fields directly, so it has to live in the same
 * package; the type parameter lets it bind any FRDiet subclass.
 */
public class FRDiet$$ViewBinder<T extends FRDiet> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from source, and the quoted text names the
        // field in that error; castView reports a view of the wrong type the same way.
        view = (View) finder.findRequiredView(source, R.id.dynamicArcView, "field 'arcView'");
        target.arcView = (DecoView) finder.castView(view, R.id.dynamicArcView, "field 'arcView'");
        view = (View) finder.findRequiredView(source, R.id.tv_left_cal, "field 'tvLeftCal'");
        target.tvLeftCal = (TextView) finder.castView(view, R.id.tv_left_cal, "field 'tvLeftCal'");
        view = (View) finder.findRequiredView(source, R.id.tv_budget_cal, "field 'tvBudgetCal'");
        target.tvBudgetCal = (TextView) finder.castView(view, R.id.tv_budget_cal, "field 'tvBudgetCal'");
        view = (View) finder.findRequiredView(source, R.id.tv_consume_cal, "field 'tvConsumeCal'");
        target.tvConsumeCal = (TextView) finder.castView(view, R.id.tv_consume_cal, "field 'tvConsumeCal'");
        view = (View) finder.findRequiredView(source, R.id.ll_consume_cal, "field 'llConsumeCal'");
        target.llConsumeCal = (LinearLayout) finder.castView(view, R.id.ll_consume_cal, "field 'llConsumeCal'");
        // This lookup serves both the field and the click method, so its description names both.
        view = (View) finder.findRequiredView(source, R.id.ll_left, "field 'llLeft' and method 'leftclic'");
        target.llLeft = (LinearLayout) finder.castView(view, R.id.ll_left, "field 'llLeft'");
        // DebouncingOnClickListener drops clicks that arrive before the previous one has been
        // handled, so rapid taps reach leftclic once rather than several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.leftclic(clicked);
            }
        });
    // The right arrow is routed to the same leftclic method, which tells the two arrows apart by
    // the clicked view's id.
    view = (View) finder.findRequiredView(source, R.id.ll_right, "field 'llRight' and method 'leftclic'");
    target.llRight = (LinearLayout) finder.castView(view, R.id.ll_right, "field 'llRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.leftclic(clicked);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = (View) finder.findRequiredView(source, R.id.toolbar_layout, "field 'toolbarLayout'");
    target.toolbarLayout = (CollapsingToolbarLayout) finder.castView(view, R.id.toolbar_layout, "field 'toolbarLayout'");
    view = (View) finder.findRequiredView(source, R.id.app_bar, "field 'appBar'");
    target.appBar = (AppBarLayout) finder.castView(view, R.id.app_bar, "field 'appBar'");
    view = (View) finder.findRequiredView(source, R.id.swipew_listview, "field 'swipewListview'");
    target.swipewListview = (ListView) finder.castView(view, R.id.swipew_listview, "field 'swipewListview'");
    view = (View) finder.findRequiredView(source, R.id.ll_list_parent, "field 'llListParent'");
    target.llListParent = (LinearLayout) finder.castView(view, R.id.ll_list_parent, "field 'llListParent'");
    // The id must name a HoloCircularProgressBar in the layout, otherwise castView fails.
    view = (View) finder.findRequiredView(source, R.id.holoCircularProgressBar, "field 'mCircularProgressBar'");
    target.mCircularProgressBar = (HoloCircularProgressBar) finder.castView(view, R.id.holoCircularProgressBar, "field 'mCircularProgressBar'");
    view = (View) finder.findRequiredView(source, R.id.list_empty_view, "field 'listEmptyView'");
    target.listEmptyView = (LinearLayout) finder.castView(view, R.id.list_empty_view, "field 'listEmptyView'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared here; the click listeners set in bind remain attached
    // to the views.
    target.arcView = null;
    target.tvLeftCal = null;
    target.tvBudgetCal = null;
    target.tvConsumeCal = null;
    target.llConsumeCal = null;
    target.llLeft = null;
    target.llRight = null;
    target.toolbar = null;
    target.toolbarLayout = null;
    target.appBar = null;
    target.swipewListview = null;
    target.llListParent = null;
    target.mCircularProgressBar = null;
    target.listEmptyView = null;
  }
}
