/*
 * Binds ACDietWithPager's three view fields to views in its layout and wires the back button to
 * the activity's back method. bind looks up each required id in the source and casts it to the
 * field's type, and unbind nulls those fields again but leaves the click listener on the back
 * view.
 */
package com.evvotix.yoyo.module.diet.pagestyle;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACDietWithPager$$ViewBinder<T extends com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPage, "field 'viewPage'");
    target.viewPage = finder.castView(view, R.id.viewPage, "field 'viewPage'");
    view = finder.findRequiredView(source, R.id.title_bar_center_tv, "field 'title'");
    target.title = finder.castView(view, R.id.title_bar_center_tv, "field 'title'");
    view = finder.findRequiredView(source, R.id.title_bar_right_tv, "field 'rightTitle'");
    target.rightTitle = finder.castView(view, R.id.title_bar_right_tv, "field 'rightTitle'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'back'");
    // DebouncingOnClickListener ignores a click that comes right after one it has just handled, so
    // a quick double tap does not call back() twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.back();
        }
      });
  }

  @Override public void unbind(T target) {
    target.viewPage = null;
    target.title = null;
    target.rightTitle = null;
  }
}
