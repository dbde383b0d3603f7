/*
 * Connects ACMsgNotification's toolbar field to its layout: bind looks up the required view with
 * id toolbar in the given source, casts it and stores it in mToolBar; unbind sets that field back
 * to null.
 */
package com.evvotix.yoyo.module.msg.msgnoti;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACMsgNotification$$ViewBinder<T extends com.evvotix.yoyo.module.msg.msgnoti.ACMsgNotification> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolBar'");
  }

  @Override public void unbind(T target) {
    target.mToolBar = null;
  }
}
