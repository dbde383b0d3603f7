/*
 * Binds the settings activity's views and click handlers, and clears its view fields again on
 * unbind. Every view is looked up with findRequiredView, so a layout without one of these ids
 * fails at bind time instead of leaving a field null. The back button calls onbackclick. Six
 * settings rows share one handler, goToTrigger, which receives the clicked row cast to
 * RelativeLayout. The two title-bar TextViews are gathered into one list whose order the activity
 * relies on.
 */
package com.evvotix.yoyo.module.mine.setting;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACSetting$$ViewBinder<T extends com.evvotix.yoyo.module.mine.setting.ACSetting> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is only used in the error message when the id is missing or the view
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.tv_update_version, "field 'up_verion'");
    target.up_verion = finder.castView(view, R.id.tv_update_version, "field 'up_verion'");
    view = finder.findRequiredView(source, R.id.sc_messgae, "field 'switchBtu'");
    target.switchBtu = finder.castView(view, R.id.sc_messgae, "field 'switchBtu'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onbackclick'");
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a fast double tap does not run the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onbackclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_clear_cache, "method 'goToTrigger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam casts the clicked view to RelativeLayout; it can do so because each bound id
        // is a row of that type.
        target.goToTrigger(finder.<RelativeLayout>castParam(p0, "doClick", 0, "goToTrigger", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_evaluation_app, "method 'goToTrigger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToTrigger(finder.<RelativeLayout>castParam(p0, "doClick", 0, "goToTrigger", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_feedback, "method 'goToTrigger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToTrigger(finder.<RelativeLayout>castParam(p0, "doClick", 0, "goToTrigger", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_about_yoyo, "method 'goToTrigger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToTrigger(finder.<RelativeLayout>castParam(p0, "doClick", 0, "goToTrigger", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_update, "method 'goToTrigger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToTrigger(finder.<RelativeLayout>castParam(p0, "doClick", 0, "goToTrigger", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_quit_yoyo, "method 'goToTrigger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToTrigger(finder.<RelativeLayout>castParam(p0, "doClick", 0, "goToTrigger", 0));
      }
    });
    // Order matters: index 0 is the left title view and index 1 the centre title, which ACSetting
    // uses by position.
    target.tv_line_object = ButterKnife.Finder.listOf(
        finder.<TextView>findRequiredView(source, R.id.title_bar_left_tv, "field 'tv_line_object'"), 
        finder.<TextView>findRequiredView(source, R.id.title_bar_center_tv, "field 'tv_line_object'"));
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.up_verion = null;
    target.switchBtu = null;
    target.tv_line_object = null;
  }
}
