/*
 * Connects ACWorldRunDetail's fields to its views by id and routes its clicks. bind finds each
 * required view, casts it into the matching field and attaches click listeners, while unbind
 * clears the fields. The txList order fixes the indices ACWorldRunDetail uses, from 0 for the
 * title bar text to 7 for the total-progress text.
 */
package com.evvotix.yoyo.module.circuit;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACWorldRunDetail$$ViewBinder<T extends com.evvotix.yoyo.module.circuit.ACWorldRunDetail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing, so every listed id must exist in the
    // activity's content view.
    view = finder.findRequiredView(source, R.id.wrold_run_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.wrold_run_progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.world_user_head_pic, "field 'userPic'");
    target.userPic = finder.castView(view, R.id.world_user_head_pic, "field 'userPic'");
    view = finder.findRequiredView(source, R.id.map, "field 'mapWrap'");
    target.mapWrap = finder.castView(view, R.id.map, "field 'mapWrap'");
    view = finder.findRequiredView(source, R.id.tv_warn, "field 'mTextWarn'");
    target.mTextWarn = finder.castView(view, R.id.tv_warn, "field 'mTextWarn'");
    view = finder.findRequiredView(source, R.id.title_bar_left_tv, "method 'done'");
    // Debouncing listeners ignore rapid repeated taps. castParam casts the clicked view to
    // TextView for done, so both done targets must be TextViews.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.done(
          finder.<android.widget.TextView>castParam(p0, "doClick", 0, "done", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.world_run_detail, "method 'done'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.done(
          finder.<android.widget.TextView>castParam(p0, "doClick", 0, "done", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.world_rank_trophy, "method 'rank'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.rank(
          finder.<android.widget.ImageView>castParam(p0, "doClick", 0, "rank", 0)
        );
      }
    });
    // txList.get(n) relies on this order: 1 nickname, 2 mileage, 3 time, 4 progress, 5 previous
    // station, 6 next station, 7 total progress. title_bar_left_tv is both index 0 and a done
    // click target.
    target.txList = ButterKnife.Finder.listOf(
        finder.<TextView>findRequiredView(source, R.id.title_bar_left_tv, "field 'txList'"),
        finder.<TextView>findRequiredView(source, R.id.world_user_head_nick, "field 'txList'"),
        finder.<TextView>findRequiredView(source, R.id.world_user_head_mileage, "field 'txList'"),
        finder.<TextView>findRequiredView(source, R.id.world_user_head_time, "field 'txList'"),
        finder.<TextView>findRequiredView(source, R.id.worild_progress_text, "field 'txList'"),
        finder.<TextView>findRequiredView(source, R.id.wrold_station_prev, "field 'txList'"),
        finder.<TextView>findRequiredView(source, R.id.wrold_station_next, "field 'txList'"),
        finder.<TextView>findRequiredView(source, R.id.worild_progress_text_all, "field 'txList'"));
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.progressBar = null;
    target.userPic = null;
    target.mapWrap = null;
    target.mTextWarn = null;
    target.txList = null;
  }
}
