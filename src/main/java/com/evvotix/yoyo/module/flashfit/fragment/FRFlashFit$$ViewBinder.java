/*
 * Connects the FRFlashFit layout to its fields. bind looks up each view by id in the inflated
 * source, casts it into the matching field, and wires the add-sport and feed views to addSport and
 * getfeed. unbind clears the same fields, so nothing keeps the views once the layout is gone.
 */
package com.evvotix.yoyo.module.flashfit.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class FRFlashFit$$ViewBinder<T extends FRFlashFit> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, so every id
    // listed here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.tab_layout_flash_fit, "field 'tabLayoutFlashFit'");
    target.tabLayoutFlashFit = finder.castView(view, R.id.tab_layout_flash_fit, "field 'tabLayoutFlashFit'");
    view = finder.findRequiredView(source, R.id.page_flash_fit, "field 'pageFlashFit'");
    target.pageFlashFit = finder.castView(view, R.id.page_flash_fit, "field 'pageFlashFit'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.tv_loading_error, "field 'tvLoadingError'");
    target.tvLoadingError = finder.castView(view, R.id.tv_loading_error, "field 'tvLoadingError'");
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.loading_layout, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.ll_flashfit_content, "field 'llFlashfitContent'");
    target.llFlashfitContent = finder.castView(view, R.id.ll_flashfit_content, "field 'llFlashfitContent'");
    view = finder.findRequiredView(source, R.id.iv_add_sport, "field 'ivAddSport' and method 'addSport'");
    target.ivAddSport = finder.castView(view, R.id.iv_add_sport, "field 'ivAddSport'");
    // The debouncing listener drops further clicks that arrive right after one is handled, so a
    // quick double tap opens the add-sport screen once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.addSport(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.fr_feed_look, "field 'frFeed' and method 'getfeed'");
    target.frFeed = finder.castView(view, R.id.fr_feed_look, "field 'frFeed'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.getfeed(
            p0
          );
        }
      });
  }

  /**
   * After this every bound field is null, which is why FRFlashFit checks loadingLayout before it
   * touches any view.
   */
  @Override public void unbind(T target) {
    target.tabLayoutFlashFit = null;
    target.pageFlashFit = null;
    target.progressBar = null;
    target.tvLoadingError = null;
    target.loadingLayout = null;
    target.llFlashfitContent = null;
    target.ivAddSport = null;
    target.frFeed = null;
  }
}
