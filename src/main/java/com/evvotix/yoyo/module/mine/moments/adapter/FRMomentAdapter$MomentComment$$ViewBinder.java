/*
 * Looks up each of the comment row holder's nine view fields by id under the row view and assigns
 * it to the field, then clears the fields again on unbind. MomentComment's constructor starts this
 * through ButterKnife.bind.
 */
package com.evvotix.yoyo.module.mine.moments.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class FRMomentAdapter$MomentComment$$ViewBinder<T extends FRMomentAdapter.MomentComment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is filled in two steps. findRequiredView fails with an error naming the field when
   * the id is absent. castView then casts the view to the field's declared type and also names the
   * field if the cast fails. So a layout lacking any of these ids fails when the holder is
   * created, not later in bind.
   */
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.ivMomentsCommentImage = finder.castView((View) finder.findRequiredView(source, R.id.iv_moments_comment_image, "field 'ivMomentsCommentImage'"), R.id.iv_moments_comment_image, "field 'ivMomentsCommentImage'");
    target.tvMomentsName = finder.castView((View) finder.findRequiredView(source, R.id.tv_moments_name, "field 'tvMomentsName'"), R.id.tv_moments_name, "field 'tvMomentsName'");
    target.tvMomentsTime = finder.castView((View) finder.findRequiredView(source, R.id.tv_moments_time, "field 'tvMomentsTime'"), R.id.tv_moments_time, "field 'tvMomentsTime'");
    target.llMomentsInfo = finder.castView((View) finder.findRequiredView(source, R.id.ll_moments_info, "field 'llMomentsInfo'"), R.id.ll_moments_info, "field 'llMomentsInfo'");
    target.tvCommentContent = finder.castView((View) finder.findRequiredView(source, R.id.tv_comment_content, "field 'tvCommentContent'"), R.id.tv_comment_content, "field 'tvCommentContent'");
    target.tvReplyName = finder.castView((View) finder.findRequiredView(source, R.id.tv_reply_name, "field 'tvReplyName'"), R.id.tv_reply_name, "field 'tvReplyName'");
    target.tvReplyContent = finder.castView((View) finder.findRequiredView(source, R.id.tv_reply_content, "field 'tvReplyContent'"), R.id.tv_reply_content, "field 'tvReplyContent'");
    target.llReplyView = finder.castView((View) finder.findRequiredView(source, R.id.ll_reply_view, "field 'llReplyView'"), R.id.ll_reply_view, "field 'llReplyView'");
    // mTextReport is declared as an ImageButton, so the view with id tv_moments_report must be an
    // ImageButton for this cast to succeed.
    target.mTextReport = finder.castView((View) finder.findRequiredView(source, R.id.tv_moments_report, "field 'mTextReport'"), R.id.tv_moments_report, "field 'mTextReport'");
  }

  /**
   * Sets every bound field to null so the holder stops referencing the row's views; none of them
   * may be used after this.
   */
  @Override
  public void unbind(T target) {
    target.ivMomentsCommentImage = null;
    target.tvMomentsName = null;
    target.tvMomentsTime = null;
    target.llMomentsInfo = null;
    target.tvCommentContent = null;
    target.tvReplyName = null;
    target.tvReplyContent = null;
    target.llReplyView = null;
    target.mTextReport = null;
  }
}
