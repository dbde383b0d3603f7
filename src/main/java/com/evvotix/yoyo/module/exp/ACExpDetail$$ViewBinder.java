/*
 * Fills the detail screen's web view and toolbar fields by looking up each required view id and
 * casting it to the field's type, and clears both fields again on unbind.
 */
package com.evvotix.yoyo.module.exp;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class ACExpDetail$$ViewBinder<T extends ACExpDetail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
  }

  /**
   * Nulls both fields so the screen no longer refers to the views.
   */
  @Override public void unbind(T target) {
    target.mWebView = null;
    target.mToolBar = null;
  }
}
