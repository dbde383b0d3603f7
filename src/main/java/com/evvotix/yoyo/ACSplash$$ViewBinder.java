/*
 * Fills ACSplash's three view fields for ButterKnife: bind finds each required view by id in the
 * source, casts it to the field's type and assigns it, and unbind sets the same fields back to
 * null.
 */
package com.evvotix.yoyo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ACSplash$$ViewBinder<T extends com.evvotix.yoyo.ACSplash> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name goes into the error message if the id is missing or the cast fails.
    view = finder.findRequiredView(source, R.id.iv_splash, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.iv_splash, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.iv_splash_logo, "field 'ivSplashLogo'");
    target.ivSplashLogo = finder.castView(view, R.id.iv_splash_logo, "field 'ivSplashLogo'");
    view = finder.findRequiredView(source, R.id.tv_jump, "field 'mTextJump'");
    target.mTextJump = finder.castView(view, R.id.tv_jump, "field 'mTextJump'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.ivSplashLogo = null;
    target.mTextJump = null;
  }
}
