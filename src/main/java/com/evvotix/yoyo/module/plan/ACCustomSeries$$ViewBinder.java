/*
 * Binds the custom-food screen's web view: bind looks up the required R.id.webView view and stores
 * it in mWebView, and unbind sets that field back to null.
 */
package com.evvotix.yoyo.module.plan;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACCustomSeries$$ViewBinder<T extends ACCustomSeries> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mWebView = finder.castView((View) finder.findRequiredView(source, R.id.webView, "field 'mWebView'"), R.id.webView, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
