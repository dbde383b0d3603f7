/*
 * Fills a system-topic row holder's tips label and name text from its item view, and clears both
 * references on unbind.
 */
package com.evvotix.yoyo.module.flashfit.feed.topic;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class SysTopicAdapter$SysTopicviewHolder$$ViewBinder<T extends com.evvotix.yoyo.module.flashfit.feed.topic.SysTopicAdapter.SysTopicviewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The tips view must exist in every row layout, even though SysTopicAdapter shows it only on
    // the first row.
    view = finder.findRequiredView(source, R.id.tips, "field 'tips'");
    target.tips = finder.castView(view, R.id.tips, "field 'tips'");
    view = finder.findRequiredView(source, R.id.tv_hot_topic_name, "field 'tvHotTopicName'");
    target.tvHotTopicName = finder.castView(view, R.id.tv_hot_topic_name, "field 'tvHotTopicName'");
  }

  @Override
  public void unbind(T target) {
    target.tips = null;
    target.tvHotTopicName = null;
  }
}
