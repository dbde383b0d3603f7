/*
 * Connects ACSlimActivity's annotated fields and click handlers to the views of its layout. bind
 * looks up each id in the source, casts the view to the field's declared type and stores it on the
 * target. The three control rows, the reload button and the feed area also get listeners that call
 * back into the activity. unbind nulls every field that bind set, so the activity keeps no view
 * references after it.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

/**
 * The type bound T lets the same binder serve ACSlimActivity and its subclasses, which get the
 * same fields and handlers.
 */
public class ACSlimActivity$$ViewBinder<T extends ACSlimActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an exception when the id is absent from the source, and the
        // quoted text names the field in that message. castView then casts the view to the target
        // field's type.
        view = finder.findRequiredView(source, R.id.ll_slim_content, "field 'llSlimContent'");
        target.llSlimContent = finder.castView(view, R.id.ll_slim_content, "field 'llSlimContent'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.conProgressbar, "field 'conProgressbar'");
        target.conProgressbar = finder.castView(view, R.id.conProgressbar, "field 'conProgressbar'");
        view = finder.findRequiredView(source, R.id.ll_meal_content, "field 'llMealContent'");
        target.llMealContent = finder.castView(view, R.id.ll_meal_content, "field 'llMealContent'");
        // The reload button is both stored and given a listener. Its click goes to btreload, which
        // starts loadData again.
        view = finder.findRequiredView(source, R.id.bt_relaod, "field 'btRelaod' and method 'btreload'");
        target.btRelaod = finder.castView(view, R.id.bt_relaod, "field 'btRelaod'");
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                target.btreload(view);
            }
        });
        view = finder.findRequiredView(source, R.id.fm_loadview, "field 'fmLoadview'");
        target.fmLoadview = finder.castView(view, R.id.fm_loadview, "field 'fmLoadview'");
        view = finder.findRequiredView(source, R.id.ivMyAvatar, "field 'ivMyAvatar'");
        target.ivMyAvatar = finder.castView(view, R.id.ivMyAvatar, "field 'ivMyAvatar'");
        view = finder.findRequiredView(source, R.id.tvMyNickName, "field 'tvMyNickName'");
        target.tvMyNickName = finder.castView(view, R.id.tvMyNickName, "field 'tvMyNickName'");
        view = finder.findRequiredView(source, R.id.tv_slim_weight, "field 'tvSlimWeight'");
        target.tvSlimWeight = finder.castView(view, R.id.tv_slim_weight, "field 'tvSlimWeight'");
        view = finder.findRequiredView(source, R.id.tv_slim_score, "field 'tvSlimScore'");
        target.tvSlimScore = finder.castView(view, R.id.tv_slim_score, "field 'tvSlimScore'");
        view = finder.findRequiredView(source, R.id.view_unread, "field 'viewUnread'");
        // viewUnread is declared as a plain View, so the looked-up view is stored without a cast.
        target.viewUnread = view;
        // All three control rows share onControl, which tells them apart by view id. So each row
        // needs its own listener here, even though they call the same method.
        view = finder.findRequiredView(source, R.id.ll_start_weight, "field 'llStartWeight' and method 'onControl'");
        target.llStartWeight = finder.castView(view, R.id.ll_start_weight, "field 'llStartWeight'");
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                target.onControl(view);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_start_score, "field 'llStartScore' and method 'onControl'");
        target.llStartScore = finder.castView(view, R.id.ll_start_score, "field 'llStartScore'");
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                target.onControl(view);
            }
        });
        // The feed row's handler opens the same feed page that startfeed opens for the
        // fr_feed_look area.
        view = finder.findRequiredView(source, R.id.ll_start_feed, "field 'llStartFeed' and method 'onControl'");
        target.llStartFeed = finder.castView(view, R.id.ll_start_feed, "field 'llStartFeed'");
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                target.onControl(view);
            }
        });
        view = finder.findRequiredView(source, R.id.rootview, "field 'rootview'");
        target.rootview = finder.castView(view, R.id.rootview, "field 'rootview'");
        view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
        target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
        view = finder.findRequiredView(source, R.id.tv_current_day, "field 'tvCurrentDay'");
        target.tvCurrentDay = finder.castView(view, R.id.tv_current_day, "field 'tvCurrentDay'");
        view = finder.findRequiredView(source, R.id.iv_weight, "field 'ivWeight'");
        target.ivWeight = finder.castView(view, R.id.iv_weight, "field 'ivWeight'");
        // fr_feed_look has no field on the activity, only a click listener, which is why unbind
        // has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.fr_feed_look, "method 'startfeed'");
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                target.startfeed(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the activity's references are cleared. Listeners set in bind stay on the views
        // themselves.
        target.llSlimContent = null;
        target.toolbar = null;
        target.conProgressbar = null;
        target.llMealContent = null;
        target.btRelaod = null;
        target.fmLoadview = null;
        target.ivMyAvatar = null;
        target.tvMyNickName = null;
        target.tvSlimWeight = null;
        target.tvSlimScore = null;
        target.viewUnread = null;
        target.llStartWeight = null;
        target.llStartScore = null;
        target.llStartFeed = null;
        target.rootview = null;
        target.scrollView = null;
        target.tvCurrentDay = null;
        target.ivWeight = null;
    }
}
