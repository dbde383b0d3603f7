/*
 * Fills the image, name and cell fields of a hot-topic holder from its item view and clears them
 * on unbind, using ButterKnife's finder for each lookup.
 */
package com.evvotix.yoyo.module.flashfit.feed.topic;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class HotTopicAdapter$TopicviewHolder$$ViewBinder<T extends com.evvotix.yoyo.module.flashfit.feed.topic.HotTopicAdapter.TopicviewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id must exist in the item view, or binding stops with an error naming the field;
    // castView gives the view the field's declared type.
    view = finder.findRequiredView(source, R.id.iv_hot_topic, "field 'ivHotTopic'");
    target.ivHotTopic = finder.castView(view, R.id.iv_hot_topic, "field 'ivHotTopic'");
    view = finder.findRequiredView(source, R.id.tv_hot_topic_name, "field 'tvHotTopicName'");
    target.tvHotTopicName = finder.castView(view, R.id.tv_hot_topic_name, "field 'tvHotTopicName'");
    view = finder.findRequiredView(source, R.id.fm_cell, "field 'fmCell'");
    target.fmCell = finder.castView(view, R.id.fm_cell, "field 'fmCell'");
  }

  @Override
  public void unbind(T target) {
    target.ivHotTopic = null;
    target.tvHotTopicName = null;
    target.fmCell = null;
  }
}
