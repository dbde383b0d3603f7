/*
 * ButterKnife binder for ACSlimReport. bind finds the required webView and toolbar views in the
 * source, casts them and stores them in mWebView and mToolBar; unbind sets both fields to null.
 * The quoted field names label the errors the finder raises when a view is absent.
 */
package com.evvotix.yoyo.module.flashfit.report;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class ACSlimReport$$ViewBinder<T extends ACSlimReport> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.<BridgeWebView>castView(view, R.id.webView, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.<Toolbar>castView(view, R.id.toolbar, "field 'mToolBar'");
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.mToolBar = null;
  }
}
