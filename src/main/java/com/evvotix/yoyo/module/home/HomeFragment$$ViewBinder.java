/*
 * Connects HomeFragment's view fields and click handlers to the views of an inflated layout, and
 * clears the fields again afterwards. bind runs once for each view tree. For each id it asks the
 * Finder for the view, casts it to the field's declared type and stores it on the target, then
 * attaches three click handlers through debouncing listeners. unbind sets every field bind
 * assigned back to null, so the fields are usable only between ButterKnife.bind in
 * HomeFragment.onCreateView and ButterKnife.unbind in HomeFragment.onDestroyView.
 */
package com.evvotix.yoyo.module.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

/**
 * Typed on T extends HomeFragment, so it works through HomeFragment's package-private fields and
 * public click methods; making any of those private would break these assignments.
 */
public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view given to ButterKnife.bind, and finder decides how ids are looked up in
   * it. findRequiredView fails when an id is absent, and the quoted text names the field or method
   * in the error. A layout missing any of these ids therefore fails here rather than later with a
   * null field. castView fails in the same way when the view is not of the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for every lookup; only the three click bindings at the end still use it after
    // the cast.
    View view;
    // Scroll container, then the in-room-course section, whose cells HomeFragment.showMyCourses
    // clears and rebuilds below its first child.
    view = finder.findRequiredView(source, R.id.ll_scroll_content, "field 'llScrollContent'");
    target.llScrollContent = finder.castView(view, R.id.ll_scroll_content, "field 'llScrollContent'");
    view = finder.findRequiredView(source, R.id.ll_in_room_course, "field 'llInRoomCourse'");
    target.llInRoomCourse = finder.castView(view, R.id.ll_in_room_course, "field 'llInRoomCourse'");
    view = finder.findRequiredView(source, R.id.ll_meal, "field 'llMeal'");
    target.llMeal = finder.castView(view, R.id.ll_meal, "field 'llMeal'");
    // Run row: outdoor run, warm-up course and indoor run. Each is an image inside a FrameLayout
    // that HomeFragment later tags and makes clickable once its data arrives.
    view = finder.findRequiredView(source, R.id.fm_run_out_iv, "field 'fmRunOutIv'");
    target.fmRunOutIv = finder.castView(view, R.id.fm_run_out_iv, "field 'fmRunOutIv'");
    view = finder.findRequiredView(source, R.id.fm_run_out_tv_joincount, "field 'fmRunOutTvJoincount'");
    target.fmRunOutTvJoincount = finder.castView(view, R.id.fm_run_out_tv_joincount, "field 'fmRunOutTvJoincount'");
    view = finder.findRequiredView(source, R.id.fm_run_out, "field 'fmRunOut'");
    target.fmRunOut = finder.castView(view, R.id.fm_run_out, "field 'fmRunOut'");
    view = finder.findRequiredView(source, R.id.fm_run_course_iv, "field 'fmRunCourseIv'");
    target.fmRunCourseIv = finder.castView(view, R.id.fm_run_course_iv, "field 'fmRunCourseIv'");
    view = finder.findRequiredView(source, R.id.fm_run_course, "field 'fmRunCourse'");
    target.fmRunCourse = finder.castView(view, R.id.fm_run_course, "field 'fmRunCourse'");
    view = finder.findRequiredView(source, R.id.fm_run_in_iv, "field 'fmRunInIv'");
    target.fmRunInIv = finder.castView(view, R.id.fm_run_in_iv, "field 'fmRunInIv'");
    view = finder.findRequiredView(source, R.id.fm_run_in, "field 'fmRunIn'");
    target.fmRunIn = finder.castView(view, R.id.fm_run_in, "field 'fmRunIn'");
    view = finder.findRequiredView(source, R.id.ll_run, "field 'llRun'");
    target.llRun = finder.castView(view, R.id.ll_run, "field 'llRun'");
    // Hot course slot 1 has both a name text and a join-count text; slots 2 and 3 get only an
    // image here, and their title texts are bound further down.
    view = finder.findRequiredView(source, R.id.fm_hot_course_1_iv, "field 'fmHotCourse1Iv'");
    target.fmHotCourse1Iv = finder.castView(view, R.id.fm_hot_course_1_iv, "field 'fmHotCourse1Iv'");
    view = finder.findRequiredView(source, R.id.fm_hot_course_1_tv_name, "field 'fmHotCourse1TvName'");
    target.fmHotCourse1TvName = finder.castView(view, R.id.fm_hot_course_1_tv_name, "field 'fmHotCourse1TvName'");
    view = finder.findRequiredView(source, R.id.fm_hot_course_1_tv_joincount, "field 'fmHotCourse1TvJoincount'");
    target.fmHotCourse1TvJoincount = finder.castView(view, R.id.fm_hot_course_1_tv_joincount, "field 'fmHotCourse1TvJoincount'");
    view = finder.findRequiredView(source, R.id.fm_hot_course_1, "field 'fmHotCourse1'");
    target.fmHotCourse1 = finder.castView(view, R.id.fm_hot_course_1, "field 'fmHotCourse1'");
    view = finder.findRequiredView(source, R.id.fm_hot_course_2_iv, "field 'fmHotCourse2Iv'");
    target.fmHotCourse2Iv = finder.castView(view, R.id.fm_hot_course_2_iv, "field 'fmHotCourse2Iv'");
    view = finder.findRequiredView(source, R.id.fm_hot_course_2, "field 'fmHotCourse2'");
    target.fmHotCourse2 = finder.castView(view, R.id.fm_hot_course_2, "field 'fmHotCourse2'");
    view = finder.findRequiredView(source, R.id.fm_hot_course_3_iv, "field 'fmHotCourse3Iv'");
    target.fmHotCourse3Iv = finder.castView(view, R.id.fm_hot_course_3_iv, "field 'fmHotCourse3Iv'");
    view = finder.findRequiredView(source, R.id.fm_hot_course_3, "field 'fmHotCourse3'");
    target.fmHotCourse3 = finder.castView(view, R.id.fm_hot_course_3, "field 'fmHotCourse3'");
    view = finder.findRequiredView(source, R.id.ll_hot_course, "field 'llHotCourse'");
    target.llHotCourse = finder.castView(view, R.id.ll_hot_course, "field 'llHotCourse'");
    // Header figures: weight change, login days and current weight. headTvWeightTips, bound later,
    // carries the gain or loss label that goes with the weight change.
    view = finder.findRequiredView(source, R.id.head_tv_incr_weight, "field 'headTvIncrWeight'");
    target.headTvIncrWeight = finder.castView(view, R.id.head_tv_incr_weight, "field 'headTvIncrWeight'");
    view = finder.findRequiredView(source, R.id.head_tv_login_day, "field 'headTvLoginDay'");
    target.headTvLoginDay = finder.castView(view, R.id.head_tv_login_day, "field 'headTvLoginDay'");
    view = finder.findRequiredView(source, R.id.head_tv_weight, "field 'headTvWeight'");
    target.headTvWeight = finder.castView(view, R.id.head_tv_weight, "field 'headTvWeight'");
    view = finder.findRequiredView(source, R.id.fm_hot_course_2_tv, "field 'fmHotCourse2Tv'");
    target.fmHotCourse2Tv = finder.castView(view, R.id.fm_hot_course_2_tv, "field 'fmHotCourse2Tv'");
    view = finder.findRequiredView(source, R.id.fm_hot_course_3_tv, "field 'fmHotCourse3Tv'");
    target.fmHotCourse3Tv = finder.castView(view, R.id.fm_hot_course_3_tv, "field 'fmHotCourse3Tv'");
    // The small row holds hot course slots 2 and 3 and is hidden when only one hot course is
    // shown.
    view = finder.findRequiredView(source, R.id.ll_hot_course_small, "field 'llHotCourseSmall'");
    target.llHotCourseSmall = finder.castView(view, R.id.ll_hot_course_small, "field 'llHotCourseSmall'");
    // Hot article slots are numbered 2 and 3; HomeFragment.showHotArticles fills them from the
    // first two array entries.
    view = finder.findRequiredView(source, R.id.fm_hot_article_2_iv, "field 'fmHotArticle2Iv'");
    target.fmHotArticle2Iv = finder.castView(view, R.id.fm_hot_article_2_iv, "field 'fmHotArticle2Iv'");
    view = finder.findRequiredView(source, R.id.fm_hot_article_2_tv, "field 'fmHotArticle2Tv'");
    target.fmHotArticle2Tv = finder.castView(view, R.id.fm_hot_article_2_tv, "field 'fmHotArticle2Tv'");
    view = finder.findRequiredView(source, R.id.fm_hot_article_2, "field 'fmHotArticle2'");
    target.fmHotArticle2 = finder.castView(view, R.id.fm_hot_article_2, "field 'fmHotArticle2'");
    view = finder.findRequiredView(source, R.id.fm_hot_article_3_iv, "field 'fmHotArticle3Iv'");
    target.fmHotArticle3Iv = finder.castView(view, R.id.fm_hot_article_3_iv, "field 'fmHotArticle3Iv'");
    view = finder.findRequiredView(source, R.id.fm_hot_article_3_tv, "field 'fmHotArticle3Tv'");
    target.fmHotArticle3Tv = finder.castView(view, R.id.fm_hot_article_3_tv, "field 'fmHotArticle3Tv'");
    view = finder.findRequiredView(source, R.id.fm_hot_article_3, "field 'fmHotArticle3'");
    target.fmHotArticle3 = finder.castView(view, R.id.fm_hot_article_3, "field 'fmHotArticle3'");
    view = finder.findRequiredView(source, R.id.ll_hot_article_small, "field 'llHotArticleSmall'");
    target.llHotArticleSmall = finder.castView(view, R.id.ll_hot_article_small, "field 'llHotArticleSmall'");
    view = finder.findRequiredView(source, R.id.ll_hot_article, "field 'llHotArticle'");
    target.llHotArticle = finder.castView(view, R.id.ll_hot_article, "field 'llHotArticle'");
    // Meal card: image, join count and the clickable frame.
    view = finder.findRequiredView(source, R.id.fm_meal_iv, "field 'fmMealIv'");
    target.fmMealIv = finder.castView(view, R.id.fm_meal_iv, "field 'fmMealIv'");
    view = finder.findRequiredView(source, R.id.fm_meal_tv_joincount, "field 'fmMealTvJoincount'");
    target.fmMealTvJoincount = finder.castView(view, R.id.fm_meal_tv_joincount, "field 'fmMealTvJoincount'");
    view = finder.findRequiredView(source, R.id.fm_meal, "field 'fmMeal'");
    target.fmMeal = finder.castView(view, R.id.fm_meal, "field 'fmMeal'");
    // The three "more" links get no click binding here; HomeFragment.onViewCreated tags them and
    // routes them through its own onClick.
    view = finder.findRequiredView(source, R.id.ll_in_room_course_tvadd, "field 'llInRoomCourseTvadd'");
    target.llInRoomCourseTvadd = finder.castView(view, R.id.ll_in_room_course_tvadd, "field 'llInRoomCourseTvadd'");
    view = finder.findRequiredView(source, R.id.ll_hot_course_tvadd, "field 'llHotCourseTvadd'");
    target.llHotCourseTvadd = finder.castView(view, R.id.ll_hot_course_tvadd, "field 'llHotCourseTvadd'");
    view = finder.findRequiredView(source, R.id.ll_hot_article_tvadd, "field 'llHotArticleTvadd'");
    target.llHotArticleTvadd = finder.castView(view, R.id.ll_hot_article_tvadd, "field 'llHotArticleTvadd'");
    view = finder.findRequiredView(source, R.id.head_tv_weight_tips, "field 'headTvWeightTips'");
    target.headTvWeightTips = finder.castView(view, R.id.head_tv_weight_tips, "field 'headTvWeightTips'");
    // ivGift is both a field and a click source, so one lookup serves both and the description
    // names both, for the error message.
    view = finder.findRequiredView(source, R.id.iv_gift, "field 'ivGift' and method 'onClickMenu'");
    target.ivGift = finder.castView(view, R.id.iv_gift, "field 'ivGift'");
    // The debouncing listener forwards a tap to doClick and drops further taps that arrive before
    // it re-enables, so a quick double tap calls onClickMenu once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClickMenu(clickedView);
      }
    });
    // ll_edit_weight and iv_search have no field. They are looked up only to attach handlers, and
    // the method name in the description identifies which binding failed.
    view = finder.findRequiredView(source, R.id.ll_edit_weight, "method 'onEditWeight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onEditWeight(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_search, "method 'onSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onSearch(clickedView);
      }
    });
  }

  /**
   * Nulls exactly the fields that bind assigned, in the same order; a field added to bind needs a
   * matching line here. The click-only views have no field, so there is nothing to clear for them.
   */
  @Override public void unbind(T target) {
    target.llScrollContent = null;
    target.llInRoomCourse = null;
    target.llMeal = null;
    target.fmRunOutIv = null;
    target.fmRunOutTvJoincount = null;
    target.fmRunOut = null;
    target.fmRunCourseIv = null;
    target.fmRunCourse = null;
    target.fmRunInIv = null;
    target.fmRunIn = null;
    target.llRun = null;
    target.fmHotCourse1Iv = null;
    target.fmHotCourse1TvName = null;
    target.fmHotCourse1TvJoincount = null;
    target.fmHotCourse1 = null;
    target.fmHotCourse2Iv = null;
    target.fmHotCourse2 = null;
    target.fmHotCourse3Iv = null;
    target.fmHotCourse3 = null;
    target.llHotCourse = null;
    target.headTvIncrWeight = null;
    target.headTvLoginDay = null;
    target.headTvWeight = null;
    target.fmHotCourse2Tv = null;
    target.fmHotCourse3Tv = null;
    target.llHotCourseSmall = null;
    target.fmHotArticle2Iv = null;
    target.fmHotArticle2Tv = null;
    target.fmHotArticle2 = null;
    target.fmHotArticle3Iv = null;
    target.fmHotArticle3Tv = null;
    target.fmHotArticle3 = null;
    target.llHotArticleSmall = null;
    target.llHotArticle = null;
    target.fmMealIv = null;
    target.fmMealTvJoincount = null;
    target.fmMeal = null;
    target.llInRoomCourseTvadd = null;
    target.llHotCourseTvadd = null;
    target.llHotArticleTvadd = null;
    target.headTvWeightTips = null;
    target.ivGift = null;
  }
}
