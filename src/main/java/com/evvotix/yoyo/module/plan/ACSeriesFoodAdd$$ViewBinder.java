/*
 * Connects an ACSeriesFoodAdd screen to its layout. bind looks up each required view by id and
 * stores the web view, search row, count badge and title in the target's fields. It also attaches
 * debounced click listeners that forward the search row, back icon and done row to onSerarch,
 * onBack and Done. unbind clears only the four stored fields and leaves the click listeners on
 * their views.
 */
package com.evvotix.yoyo.module.plan;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACSeriesFoodAdd$$ViewBinder<T extends com.evvotix.yoyo.module.plan.ACSeriesFoodAdd>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
    // One lookup serves both the field and the click listener, so the description names both uses
    // if the view is missing.
    view = finder.findRequiredView(source, R.id.ll_search, "field 'll_search' and method 'onSerarch'");
    target.ll_search = finder.castView(view, R.id.ll_search, "field 'll_search'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSerarch(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_add_series_count, "field 'tv_add_series_count'");
    target.tv_add_series_count = finder.castView(view, R.id.tv_add_series_count, "field 'tv_add_series_count'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // The back icon is looked up only for its click; no field keeps it, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.iv_bcak, "method 'onBack'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBack(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_done, "method 'Done'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.Done(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
    target.ll_search = null;
    target.tv_add_series_count = null;
    target.title = null;
  }
}
