/*
 * Links ACMsgNotification's webView and toolbar fields to their views: bind finds each required id
 * in source, casts it and assigns it, and unbind clears both.
 */
package com.evvotix.yoyo.module.msg;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class ACMsgNotification$$ViewBinder<T extends ACMsgNotification> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Clearing the fields drops the target's view references; they stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.toolbar = null;
  }
}
