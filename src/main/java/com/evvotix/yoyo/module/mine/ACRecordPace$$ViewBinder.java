/*
 * Butter Knife binder for ACRecordPace. bind looks up the web view and toolbar by id, casts them
 * and stores them in the activity's fields. unbind clears both fields.
 */
package com.evvotix.yoyo.module.mine;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

// Generated code from Butter Knife. Do not modify!
public class ACRecordPace$$ViewBinder<T extends com.evvotix.yoyo.module.mine.ACRecordPace> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both views are required: a layout missing either id makes bind throw, naming the field in
    // the message.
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
