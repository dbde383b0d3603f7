/*
 * Binds ACFlashFit's annotated view fields to the views in its layout and routes their clicks to
 * the activity's handler methods. bind looks up each id, casts the view into the matching field
 * and, for clickable ids, attaches a listener that holds the target and calls one of its methods.
 * unbind clears the same fields afterwards. Both arrow ids end in leftclic, which tells them apart
 * by view id. tv_smile_reset gets a listener but no field.
 */
package com.evvotix.yoyo.module.flashfit;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACFlashFit$$ViewBinder<T extends ACFlashFit> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from the layout, and the text passed with it
   * names the field or method in that error message; castView then casts the view to the field's
   * declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.viewPage, "field 'viewPage'");
    target.viewPage = finder.castView(view, R.id.viewPage, "field 'viewPage'");
    view = finder.findRequiredView(source, R.id.toolbar_layout, "field 'toolbarLayout'");
    target.toolbarLayout = finder.castView(view, R.id.toolbar_layout, "field 'toolbarLayout'");
    view = finder.findRequiredView(source, R.id.iv_hero, "field 'ivHero'");
    target.ivHero = finder.castView(view, R.id.iv_hero, "field 'ivHero'");
    view = finder.findRequiredView(source, R.id.tv_join_count, "field 'tvJoinCount'");
    target.tvJoinCount = finder.castView(view, R.id.tv_join_count, "field 'tvJoinCount'");
    view = finder.findRequiredView(source, R.id.ll_hero_fllows, "field 'llHeroFllows'");
    target.llHeroFllows = finder.castView(view, R.id.ll_hero_fllows, "field 'llHeroFllows'");
    view = finder.findRequiredView(source, R.id.iv_head_bg, "field 'ivHeadBg'");
    target.ivHeadBg = finder.castView(view, R.id.iv_head_bg, "field 'ivHeadBg'");
    // The same looked-up view is both stored in the field and given the listener, so the field and
    // the click handler always refer to one view.
    view = finder.findRequiredView(source, R.id.fb_take_camera, "field 'fbTakeCamera' and method 'publisFeedClick'");
    target.fbTakeCamera = finder.castView(view, R.id.fb_take_camera, "field 'fbTakeCamera'");
    view.setOnClickListener(new PhotoPickClickListener(this, target));
    view = finder.findRequiredView(source, R.id.tv_current_day, "field 'tvCurrentDay'");
    target.tvCurrentDay = finder.castView(view, R.id.tv_current_day, "field 'tvCurrentDay'");
    view = finder.findRequiredView(source, R.id.tvincr_weight, "field 'tvincrWeight'");
    target.tvincrWeight = finder.castView(view, R.id.tvincr_weight, "field 'tvincrWeight'");
    view = finder.findRequiredView(source, R.id.tvslim_score, "field 'tvslimScore'");
    target.tvslimScore = finder.castView(view, R.id.tvslim_score, "field 'tvslimScore'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.tv_desc, "field 'tvDesc'");
    view = finder.findRequiredView(source, R.id.ll_smile_reset, "field 'llSmileReset'");
    target.llSmileReset = finder.castView(view, R.id.ll_smile_reset, "field 'llSmileReset'");
    // lv_left and lv_right get different listener classes, yet both call leftclic with the tapped
    // view, which picks the direction from its id.
    view = finder.findRequiredView(source, R.id.lv_left, "field 'lvLeft' and method 'leftclic'");
    target.lvLeft = finder.castView(view, R.id.lv_left, "field 'lvLeft'");
    view.setOnClickListener(new FeedTextWatcher(this, target));
    view = finder.findRequiredView(source, R.id.lv_right, "field 'lvRight' and method 'leftclic'");
    target.lvRight = finder.castView(view, R.id.lv_right, "field 'lvRight'");
    view.setOnClickListener(new ConfirmExitListener(this, target));
    view = finder.findRequiredView(source, R.id.tv_weight_tips, "field 'tvWeightTips'");
    target.tvWeightTips = finder.castView(view, R.id.tv_weight_tips, "field 'tvWeightTips'");
    // starVideoView is declared as a plain View, so it is assigned directly without a cast.
    view = finder.findRequiredView(source, R.id.star_video_view, "field 'starVideoView' and method 'start_video'");
    target.starVideoView = view;
    view.setOnClickListener(new CancelExitListener(this, target));
    // tv_smile_reset is looked up only to route its click to smileRest, so no field is set for it.
    view = finder.findRequiredView(source, R.id.tv_smile_reset, "method 'smileRest'");
    view.setOnClickListener(new UploadCallback(this, target));
  }

  /**
   * Nulls every field that bind set, in the same order; the listeners attached in bind are left on
   * the views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.viewPage = null;
    target.toolbarLayout = null;
    target.ivHero = null;
    target.tvJoinCount = null;
    target.llHeroFllows = null;
    target.ivHeadBg = null;
    target.fbTakeCamera = null;
    target.tvCurrentDay = null;
    target.tvincrWeight = null;
    target.tvslimScore = null;
    target.tvName = null;
    target.tvDesc = null;
    target.llSmileReset = null;
    target.lvLeft = null;
    target.lvRight = null;
    target.tvWeightTips = null;
    target.starVideoView = null;
  }

  /** The click listeners above, each calling the target method that its description names. */
  abstract static class TargetClick<T extends ACFlashFit> extends butterknife.internal.DebouncingOnClickListener {
    /**
     * The activity that each listener calls into.
     */
    final T target;

    /**
     * Only the target is kept; the binder argument is not stored.
     */
    TargetClick(ACFlashFit$$ViewBinder<T> binder, T target) {
      this.target = target;
    }
  }

  static class PhotoPickClickListener<T extends ACFlashFit> extends TargetClick<T> {
    PhotoPickClickListener(ACFlashFit$$ViewBinder<T> binder, T target) { super(binder, target); }

    /**
     * doClick is what ButterKnife's debouncing base calls once it accepts a click, so rapid repeat
     * taps are dropped before they reach the activity.
     */
    @Override public void doClick(View p0) { target.publisFeedClick(p0); }
  }

  static class FeedTextWatcher<T extends ACFlashFit> extends TargetClick<T> {
    FeedTextWatcher(ACFlashFit$$ViewBinder<T> binder, T target) { super(binder, target); }

    /**
     * Reached from lv_left, the left arrow.
     */
    @Override public void doClick(View p0) { target.leftclic(p0); }
  }

  static class ConfirmExitListener<T extends ACFlashFit> extends TargetClick<T> {
    ConfirmExitListener(ACFlashFit$$ViewBinder<T> binder, T target) { super(binder, target); }

    /**
     * Reached from lv_right; it calls the same leftclic as the left arrow.
     */
    @Override public void doClick(View p0) { target.leftclic(p0); }
  }

  static class CancelExitListener<T extends ACFlashFit> extends TargetClick<T> {
    CancelExitListener(ACFlashFit$$ViewBinder<T> binder, T target) { super(binder, target); }

    /**
     * Reached from star_video_view.
     */
    @Override public void doClick(View p0) { target.start_video(p0); }
  }

  static class UploadCallback<T extends ACFlashFit> extends TargetClick<T> {
    UploadCallback(ACFlashFit$$ViewBinder<T> binder, T target) { super(binder, target); }

    /**
     * Reached from tv_smile_reset, which has no field of its own.
     */
    @Override public void doClick(View p0) { target.smileRest(p0); }
  }
}
