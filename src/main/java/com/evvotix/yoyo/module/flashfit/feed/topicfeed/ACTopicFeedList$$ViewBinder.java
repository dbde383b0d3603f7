/*
 * Generated ButterKnife binder that looks up the required toolbar view in the given source, casts
 * it into the activity's mToolBar field, and clears that field again on unbind.
 */
package com.evvotix.yoyo.module.flashfit.feed.topicfeed;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACTopicFeedList$$ViewBinder<T extends ACTopicFeedList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolBar'");
  }

  @Override public void unbind(T target) {
    target.mToolBar = null;
  }
}
