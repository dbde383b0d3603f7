/*
 * Binds the views of the ACPublishShareFeed layout to that activity's fields, and later clears
 * them. bind looks up each view by its resource id in the source through the ButterKnife finder.
 * It casts the view to the field's type and stores it on the target. unbind sets the same thirteen
 * fields back to null. bind must run before the activity uses any of these fields, and the fields
 * must be reachable from this package.
 */
package com.evvotix.yoyo.module.flashfit.feed.publish;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACPublishShareFeed$$ViewBinder<T extends ACPublishShareFeed> implements ButterKnife.ViewBinder<T> {

    /**
     * Every id goes through findRequiredView, so a layout without one of these views makes binding
     * fail instead of leaving a field null. The quoted field name only labels the error message.
     * castView then checks that the found view fits the field's declared type, so a layout whose
     * view has a different class also fails here. Each lookup reuses the single local view
     * variable.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.ed_feed, "field 'edFeed'");
        target.edFeed = (REditText) finder.castView(view, R.id.ed_feed, "field 'edFeed'");
        view = (View) finder.findRequiredView(source, R.id.iv_feed_image, "field 'ivFeedImage'");
        target.ivFeedImage = (ImageView) finder.castView(view, R.id.iv_feed_image, "field 'ivFeedImage'");
        view = (View) finder.findRequiredView(source, R.id.iv_feed_topic, "field 'ivFeedTopic'");
        target.ivFeedTopic = (ImageView) finder.castView(view, R.id.iv_feed_topic, "field 'ivFeedTopic'");
        view = (View) finder.findRequiredView(source, R.id.tv_edit_txt, "field 'tvEditTxt'");
        target.tvEditTxt = (TextView) finder.castView(view, R.id.tv_edit_txt, "field 'tvEditTxt'");
        view = (View) finder.findRequiredView(source, R.id.iRecyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.iRecyclerView, "field 'mRecyclerView'");
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
        target.mToolBar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolBar'");
        view = (View) finder.findRequiredView(source, R.id.ll_course_view, "field 'viewCourse'");
        target.viewCourse = (LinearLayout) finder.castView(view, R.id.ll_course_view, "field 'viewCourse'");
        view = (View) finder.findRequiredView(source, R.id.iv_feed_run, "field 'iv_run'");
        target.iv_run = (ImageView) finder.castView(view, R.id.iv_feed_run, "field 'iv_run'");
        view = (View) finder.findRequiredView(source, R.id.tv_sport_title, "field 'tv_sport_title'");
        target.tv_sport_title = (TextView) finder.castView(view, R.id.tv_sport_title, "field 'tv_sport_title'");
        view = (View) finder.findRequiredView(source, R.id.tv_course_count, "field 'tv_course_count'");
        target.tv_course_count = (TextView) finder.castView(view, R.id.tv_course_count, "field 'tv_course_count'");
        view = (View) finder.findRequiredView(source, R.id.tv_course_time, "field 'tv_course_time'");
        target.tv_course_time = (TextView) finder.castView(view, R.id.tv_course_time, "field 'tv_course_time'");
        view = (View) finder.findRequiredView(source, R.id.tv_course_calorie, "field 'tv_course_calorie'");
        target.tv_course_calorie = (TextView) finder.castView(view, R.id.tv_course_calorie, "field 'tv_course_calorie'");
        view = (View) finder.findRequiredView(source, R.id.tv_sport_text, "field 'tv_sport_text'");
        target.tv_sport_text = (TextView) finder.castView(view, R.id.tv_sport_text, "field 'tv_sport_text'");
    }

    /**
     * Nulls all thirteen fields so the target no longer holds references to its views. Any use of
     * them after this and before a new bind meets null.
     */
    @Override public void unbind(T target) {
        target.edFeed = null;
        target.ivFeedImage = null;
        target.ivFeedTopic = null;
        target.tvEditTxt = null;
        target.mRecyclerView = null;
        target.mToolBar = null;
        target.viewCourse = null;
        target.iv_run = null;
        target.tv_sport_title = null;
        target.tv_course_count = null;
        target.tv_course_time = null;
        target.tv_course_calorie = null;
        target.tv_sport_text = null;
    }
}
