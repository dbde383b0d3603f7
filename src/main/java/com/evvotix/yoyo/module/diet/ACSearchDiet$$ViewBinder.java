/*
 * Connects the views of the food search screen to the fields of ACSearchDiet and sends their taps
 * to its handler methods. ButterKnife.bind in the activity calls bind, which looks up each id in
 * the source, casts the view and stores it in the target field, and wraps the click handlers in
 * debouncing listeners. unbind later sets the stored fields back to null. The description string
 * passed with each lookup is used only in the error ButterKnife raises when a required view is
 * missing or has the wrong type.
 */
package com.evvotix.yoyo.module.diet;

import android.view.View;

import com.evvotix.yoyo.R;

public class ACSearchDiet$$ViewBinder<T extends com.evvotix.yoyo.module.diet.ACSearchDiet> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids makes binding fail
   * at once rather than leave a null field. The local view is reused for each id in turn.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ed_search, "field 'ed_search'");
    target.ed_search = finder.castView(view, R.id.ed_search, "field 'ed_search'");
    view = finder.findRequiredView(source, R.id.tv_cancle, "field 'tv_cancle' and method 'onCancle'");
    target.tv_cancle = finder.castView(view, R.id.tv_cancle, "field 'tv_cancle'");
    // The listener closes over target, so the tap reaches whichever activity was bound. The
    // debouncing base class swallows rapid repeat taps before they reach onCancle.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onCancle(v);
        }
      });
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.list_emptys, "field 'list_emptys'");
    target.list_emptys = finder.castView(view, R.id.list_emptys, "field 'list_emptys'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.btn_clear_cache, "field 'mBtnClearSearchCache' and method 'clearSearch'");
    target.mBtnClearSearchCache = finder.castView(view, R.id.btn_clear_cache, "field 'mBtnClearSearchCache'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.clearSearch(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_no_search_cache, "field 'mTextNoSearchCache'");
    target.mTextNoSearchCache = finder.castView(view, R.id.tv_no_search_cache, "field 'mTextNoSearchCache'");
    view = finder.findRequiredView(source, R.id.tv_add_series_count, "field 'mTextCount'");
    target.mTextCount = finder.castView(view, R.id.tv_add_series_count, "field 'mTextCount'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    // These three ids are bound only for their click methods, so no field is assigned here and
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.tv_add_custom_food, "method 'add_custom_food'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.add_custom_food(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_done, "method 'done'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          // done takes no View argument, so the clicked view is not passed on.
          target.done();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_bcak, "method 'onBack'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onBack(v);
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.ed_search = null;
    target.tv_cancle = null;
    target.listView = null;
    target.list_emptys = null;
    target.progressBar = null;
    target.mBtnClearSearchCache = null;
    target.mTextNoSearchCache = null;
    target.mTextCount = null;
    target.mTitle = null;
  }
}
