/*
 * Fills and clears the container field of an AcHotTopic activity through ButterKnife's finder, so
 * the activity's annotated field is set before the activity uses it.
 */
package com.evvotix.yoyo.module.flashfit.feed.topic;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class AcHotTopic$$ViewBinder<T extends com.evvotix.yoyo.module.flashfit.feed.topic.AcHotTopic> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView stops binding with an error naming this field if the layout has no
    // R.id.container.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
  }

  @Override
  public void unbind(T target) {
    target.container = null;
  }
}
