/*
 * Binds the result screen's views: bind finds each of six required views by id and stores it in
 * the matching ACSeriesResult field. unbind sets all six fields back to null. No click listeners
 * are attached.
 */
package com.evvotix.yoyo.module.plan;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACSeriesResult$$ViewBinder<T extends com.evvotix.yoyo.module.plan.ACSeriesResult>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view here is required, so a layout without one of these ids fails the bind with the
    // field's description.
    view = finder.findRequiredView(source, R.id.result, "field 'mResultLayout'");
    target.mResultLayout = finder.castView(view, R.id.result, "field 'mResultLayout'");
    view = finder.findRequiredView(source, R.id.result_title, "field 'mResultTitle'");
    target.mResultTitle = finder.castView(view, R.id.result_title, "field 'mResultTitle'");
    view = finder.findRequiredView(source, R.id.result_nick, "field 'mResultNick'");
    target.mResultNick = finder.castView(view, R.id.result_nick, "field 'mResultNick'");
    view = finder.findRequiredView(source, R.id.result_desc, "field 'mResultDesc'");
    target.mResultDesc = finder.castView(view, R.id.result_desc, "field 'mResultDesc'");
    view = finder.findRequiredView(source, R.id.result_avatar, "field 'mResultAvatar'");
    target.mResultAvatar = finder.castView(view, R.id.result_avatar, "field 'mResultAvatar'");
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mResultLayout = null;
    target.mResultTitle = null;
    target.mResultNick = null;
    target.mResultDesc = null;
    target.mResultAvatar = null;
    target.mWebView = null;
  }
}
