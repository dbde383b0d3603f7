/*
 * Wires the two views of the publish-feed screen into its activity. bind looks up each view by id
 * and casts it to the field's type. unbind nulls both fields so the activity no longer holds the
 * views.
 */
package com.evvotix.yoyo.module.flashfit.publish;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

// Generated code from Butter Knife. Do not modify!
public class ACPublishFeed$$ViewBinder<T extends ACPublishFeed> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout; the quoted text names the
    // field in that error.
    view = (View) finder.findRequiredView(source, R.id.chose_photo, "field 'chosePhoto'");
    target.chosePhoto = (ImageView) finder.castView(view, R.id.chose_photo, "field 'chosePhoto'");
    view = (View) finder.findRequiredView(source, R.id.ed_feed, "field 'edFeed'");
    target.edFeed = (EditText) finder.castView(view, R.id.ed_feed, "field 'edFeed'");
  }

  @Override public void unbind(T target) {
    target.chosePhoto = null;
    target.edFeed = null;
  }
}
