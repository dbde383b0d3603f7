/*
 * Binds the seven view fields of ACVideoPlayer from its inflated layout and attaches click
 * handlers to three of them, so the activity gets its views and tap callbacks without lookup code
 * of its own. bind must run after the layout is set, because every view is required. unbind clears
 * the same seven fields so the activity no longer holds the views.
 */
package com.evvotix.yoyo.module.tutorial;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACVideoPlayer$$ViewBinder<T extends ACVideoPlayer> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up in source and cast to the field's type. The description string names
   * the field and, where present, the method, so a lookup or cast error says which binding failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_current_img, "field 'ivCurrentImg'");
    target.ivCurrentImg = finder.castView(view, R.id.iv_current_img, "field 'ivCurrentImg'");
    view = finder.findRequiredView(source, R.id.tv_current_action, "field 'tvCurrentAction'");
    target.tvCurrentAction = finder.castView(view, R.id.tv_current_action, "field 'tvCurrentAction'");
    view = finder.findRequiredView(source, R.id.ll_video_action, "field 'llVideoAction' and method 'onVideoTipClick'");
    target.llVideoAction = finder.castView(view, R.id.ll_video_action, "field 'llVideoAction'");
    // ButterKnife's debouncing listener drops a click that arrives right after the previous one,
    // so one tap calls onVideoTipClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onVideoTipClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.player, "field 'mTutorialPlayer'");
    target.mTutorialPlayer = finder.castView(view, R.id.player, "field 'mTutorialPlayer'");
    view = finder.findRequiredView(source, R.id.rl_video_pause, "field 'pauseBack' and method 'play'");
    target.pauseBack = finder.castView(view, R.id.rl_video_pause, "field 'pauseBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.play();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_rest_content, "field 'restContent'");
    target.restContent = finder.castView(view, R.id.tv_rest_content, "field 'restContent'");
    // The same view object is both stored as mRestTime and given the replay click handler.
    view = finder.findRequiredView(source, R.id.tv_rest_time, "field 'mRestTime' and method 'replay'");
    target.mRestTime = finder.castView(view, R.id.tv_rest_time, "field 'mRestTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.replay();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views, which are discarded with
   * the layout.
   */
  @Override public void unbind(T target) {
    target.ivCurrentImg = null;
    target.tvCurrentAction = null;
    target.llVideoAction = null;
    target.mTutorialPlayer = null;
    target.pauseBack = null;
    target.restContent = null;
    target.mRestTime = null;
  }
}
