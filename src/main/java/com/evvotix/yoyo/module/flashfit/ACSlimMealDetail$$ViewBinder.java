/*
 * Binds and releases the ACSlimMealDetail pager. bind looks up the required R.id.viewPage view and
 * casts it into target.viewPage, and unbind sets that field back to null.
 */
package com.evvotix.yoyo.module.flashfit;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACSlimMealDetail$$ViewBinder<T extends ACSlimMealDetail> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the field, if the layout has no R.id.viewPage view.
    view = finder.findRequiredView(source, R.id.viewPage, "field 'viewPage'");
    target.viewPage = (ViewPager) finder.castView(view, R.id.viewPage, "field 'viewPage'");
  }

  @Override
  public void unbind(T target) {
    target.viewPage = null;
  }
}
