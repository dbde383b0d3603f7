/*
 * Wires the search screen's views and clicks. bind stores ed_search, tv_cancle, listView,
 * list_emptys and progressBar in the target's fields and attaches debounced click listeners:
 * tv_cancle calls onCancle, tv_add_custom_food calls add_custom_food, tv_done calls done and
 * iv_bcak calls onBack. Every view is required, so a missing id makes binding fail with the given
 * description. unbind clears only the five fields, and the click listeners stay on their views.
 */
package com.evvotix.yoyo.module.plan;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACSearch$$ViewBinder<T extends ACSearch> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.ed_search = finder.castView((View) finder.findRequiredView(source, R.id.ed_search, "field 'ed_search'"), R.id.ed_search, "field 'ed_search'");
    View view;
    // tv_cancle is looked up once and used both for its field and for its click listener.
    view = (View) finder.findRequiredView(source, R.id.tv_cancle, "field 'tv_cancle' and method 'onCancle'");
    target.tv_cancle = finder.castView(view, R.id.tv_cancle, "field 'tv_cancle'");
    view.setOnClickListener(new DeleteClickListener(this, target));
    target.listView = finder.castView((View) finder.findRequiredView(source, R.id.listview, "field 'listView'"), R.id.listview, "field 'listView'");
    target.list_emptys = finder.castView((View) finder.findRequiredView(source, R.id.list_emptys, "field 'list_emptys'"), R.id.list_emptys, "field 'list_emptys'");
    target.progressBar = finder.castView((View) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'"), R.id.progressBar, "field 'progressBar'");
    // The remaining three views are looked up only to receive click listeners; no field keeps
    // them.
    view = (View) finder.findRequiredView(source, R.id.tv_add_custom_food, "method 'add_custom_food'");
    view.setOnClickListener(new DetailImageLoadListener(this, target));
    view = (View) finder.findRequiredView(source, R.id.tv_done, "method 'done'");
    view.setOnClickListener(new DeleteOptionListener(this, target));
    view = (View) finder.findRequiredView(source, R.id.iv_bcak, "method 'onBack'");
    view.setOnClickListener(new BackButtonListener(this, target));
  }

  @Override public void unbind(T target) {
    target.ed_search = null;
    target.tv_cancle = null;
    target.listView = null;
    target.list_emptys = null;
    target.progressBar = null;
  }

  /** tv_cancle's click: calls onCancle. */
  static class DeleteClickListener extends DebouncingOnClickListener {
    private final ACSearch target;

    DeleteClickListener(ACSearch$$ViewBinder<?> binder, ACSearch target) {
      this.target = target;
    }

    /**
     * ButterKnife's debouncing base class passes a click to doClick only when no other debounced
     * click has just been handled, so a quick double tap calls onCancle once.
     */
    @Override public void doClick(View v) {
      target.onCancle(v);
    }
  }

  /** tv_add_custom_food's click: calls add_custom_food. */
  static class DetailImageLoadListener extends DebouncingOnClickListener {
    private final ACSearch target;

    DetailImageLoadListener(ACSearch$$ViewBinder<?> binder, ACSearch target) {
      this.target = target;
    }

    @Override public void doClick(View v) {
      target.add_custom_food(v);
    }
  }

  /** tv_done's click: calls done. */
  static class DeleteOptionListener extends DebouncingOnClickListener {
    private final ACSearch target;

    DeleteOptionListener(ACSearch$$ViewBinder<?> binder, ACSearch target) {
      this.target = target;
    }

    @Override public void doClick(View v) {
      // done takes no view argument, unlike the other three click targets.
      target.done();
    }
  }

  /** iv_bcak's click: calls onBack. */
  static class BackButtonListener extends DebouncingOnClickListener {
    private final ACSearch target;

    BackButtonListener(ACSearch$$ViewBinder<?> binder, ACSearch target) {
      this.target = target;
    }

    @Override public void doClick(View v) {
      target.onBack(v);
    }
  }
}
