/*
 * Butter Knife binder for ACRecordSilm. bind finds the web view and toolbar by id, casts the web
 * view to BridgeWebView and stores both in the activity. unbind clears the fields.
 */
package com.evvotix.yoyo.module.mine;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

// Generated code from Butter Knife. Do not modify!
public class ACRecordSilm$$ViewBinder<T extends com.evvotix.yoyo.module.mine.ACRecordSilm> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks the id, and the message names the missing field.
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
    target.mToolBar = null;
  }
}
