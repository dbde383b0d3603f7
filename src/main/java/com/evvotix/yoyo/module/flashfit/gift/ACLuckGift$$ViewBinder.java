/*
 * Generated ButterKnife binder that finds the required webView and toolbar views in the source and
 * casts them into the activity's mWebView and mToolBar fields.
 */
package com.evvotix.yoyo.module.flashfit.gift;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class ACLuckGift$$ViewBinder<T extends ACLuckGift> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = (BridgeWebView) finder.castView(view, R.id.webView, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolBar'");
  }

  /**
   * Nulls both bound fields so the activity no longer references the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mWebView = null;
    target.mToolBar = null;
  }
}
