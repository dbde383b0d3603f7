/*
 * Binds the ACFindFriend view fields to their layout views in bind and clears them in unbind. Each
 * required view is looked up by id and cast to the field's declared type.
 */
package com.evvotix.yoyo.module.run;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACFindFriend$$ViewBinder<T extends com.evvotix.yoyo.module.run.ACFindFriend> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the source, so all three views must exist in
    // the layout.
    view = finder.findRequiredView(source, R.id.avatar_user_head_pic, "field 'avatar_user_head_pic'");
    target.avatar_user_head_pic = finder.castView(view, R.id.avatar_user_head_pic, "field 'avatar_user_head_pic'");
    view = finder.findRequiredView(source, R.id.avatar_friend_head_pic, "field 'avatar_friend_head_pic'");
    target.avatar_friend_head_pic = finder.castView(view, R.id.avatar_friend_head_pic, "field 'avatar_friend_head_pic'");
    view = finder.findRequiredView(source, R.id.circle_waveview, "field 'mCircleWaveView'");
    target.mCircleWaveView = finder.castView(view, R.id.circle_waveview, "field 'mCircleWaveView'");
  }

  /**
   * Nulls exactly the three fields assigned in bind so the activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.avatar_user_head_pic = null;
    target.avatar_friend_head_pic = null;
    target.mCircleWaveView = null;
  }
}
