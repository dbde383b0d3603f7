/*
 * Links ACHeroVideoPlay's view fields to its layout: bind finds, casts and stores the video_view
 * and progressBar3 views, and unbind clears both fields.
 */
package com.evvotix.yoyo.module.flashfit.video;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACHeroVideoPlay$$ViewBinder<T extends ACHeroVideoPlay> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws, naming the quoted field, when an id is absent, so the target's layout
   * must be set before binding.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.video_view, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.progressBar3, "field 'progressBar3'");
    target.progressBar3 = finder.castView(view, R.id.progressBar3, "field 'progressBar3'");
  }

  @Override public void unbind(T target) {
    target.videoView = null;
    target.progressBar3 = null;
  }
}
