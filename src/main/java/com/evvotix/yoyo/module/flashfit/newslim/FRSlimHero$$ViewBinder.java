/*
 * Connects four views of the slim tab to FRSlimHero's click methods after the base binder has
 * bound its own fields: fr_feed_look to startfeed, head_tv_incr_weight to onWeightCilck,
 * ll_start_score to onScoreCilck and iv_show_menu to onClickMenu. findRequiredView fails when one
 * of these views is absent from the layout, and DebouncingOnClickListener drops rapid repeat taps.
 * unbind has nothing of its own to clear.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class FRSlimHero$$ViewBinder<T extends FRSlimHero> extends BaseFRSlimHero$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.fr_feed_look, "method 'startfeed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startfeed(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.head_tv_incr_weight, "method 'onWeightCilck'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onWeightCilck(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_start_score, "method 'onScoreCilck'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onScoreCilck(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_show_menu, "method 'onClickMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
