/*
 * ButterKnife binder for FRGlobalSearch: bind looks up four required views in source, casts them
 * into the fragment's fields, and wires the tv_cancle view to back(). unbind clears those same
 * four fields.
 */
package com.evvotix.yoyo.module.search;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class FRGlobalSearch$$ViewBinder<T extends FRGlobalSearch> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout, and the quoted text names the
    // field in that failure.
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.ed_search, "field 'ed_search'");
    target.ed_search = finder.castView(view, R.id.ed_search, "field 'ed_search'");
    view = finder.findRequiredView(source, R.id.emptyListView, "field 'emptyListView'");
    target.emptyListView = finder.castView(view, R.id.emptyListView, "field 'emptyListView'");
    view = finder.findRequiredView(source, R.id.tv_cancle, "method 'back'");
    // DebouncingOnClickListener drops further clicks that arrive before the previous one has been
    // handled, so back() is not run twice from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tabs = null;
    target.viewPager = null;
    target.ed_search = null;
    target.emptyListView = null;
  }
}
