/*
 * Connects the six view fields of the post-writing screen to their views in the layout, and clears
 * them again. bind looks up each id through the finder, which raises an error naming the quoted
 * field when a required view is missing, and then casts the view to the field's type. unbind sets
 * the same six fields to null.
 */
package com.evvotix.yoyo.module.flashfit.feed.publish;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACPublishFeed$$ViewBinder<T extends ACPublishFeed> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ed_feed, "field 'edFeed'");
        target.edFeed = finder.castView(view, R.id.ed_feed, "field 'edFeed'");
        view = finder.findRequiredView(source, R.id.iv_feed_image, "field 'ivFeedImage'");
        target.ivFeedImage = finder.castView(view, R.id.iv_feed_image, "field 'ivFeedImage'");
        view = finder.findRequiredView(source, R.id.iv_feed_topic, "field 'ivFeedTopic'");
        target.ivFeedTopic = finder.castView(view, R.id.iv_feed_topic, "field 'ivFeedTopic'");
        view = finder.findRequiredView(source, R.id.tv_edit_txt, "field 'tvEditTxt'");
        target.tvEditTxt = finder.castView(view, R.id.tv_edit_txt, "field 'tvEditTxt'");
        // The layout id iRecyclerView has a different form from the field name mRecyclerView. The
        // quoted string only names the field in error messages.
        view = finder.findRequiredView(source, R.id.iRecyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.iRecyclerView, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
        target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    }

    /**
     * Must clear every field that bind sets. A field added to bind but not here stays referenced
     * after unbind.
     */
    @Override public void unbind(T target) {
        target.edFeed = null;
        target.ivFeedImage = null;
        target.ivFeedTopic = null;
        target.tvEditTxt = null;
        target.mRecyclerView = null;
        target.mToolBar = null;
    }
}
