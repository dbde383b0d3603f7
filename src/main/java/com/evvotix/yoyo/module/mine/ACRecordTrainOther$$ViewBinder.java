/*
 * Binds an ACRecordTrainOther's layout views to its fields by resource id and makes the back label
 * call back(). Each view comes from findRequiredView, which fails if the id is missing from the
 * layout. castView checks the field's type. unbind clears all five fields after teardown so the
 * activity stops holding its views.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class ACRecordTrainOther$$ViewBinder<T extends ACRecordTrainOther> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.title_bar_left_tv, "field 'mTextBack' and method 'back'");
    target.mTextBack = finder.castView(view, R.id.title_bar_left_tv, "field 'mTextBack'");
    // The debouncing listener drops repeated taps until the main thread re-enables clicks, so one
    // burst of taps calls back() once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
    // title_bar_rl is declared as a plain View, so it is assigned without castView.
    view = finder.findRequiredView(source, R.id.title_bar_rl, "field 'title_bar_rl'");
    target.title_bar_rl = view;
    view = finder.findRequiredView(source, R.id.title_bar_right_tv, "field 'mRightBar'");
    target.mRightBar = finder.castView(view, R.id.title_bar_right_tv, "field 'mRightBar'");
    view = finder.findRequiredView(source, R.id.title_bar_title_tv, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title_bar_title_tv, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
    target.mTextBack = null;
    target.title_bar_rl = null;
    target.mRightBar = null;
    target.mTitle = null;
  }
}
