/*
 * Wires the fragment's view fields from an inflated layout and clears them again, following
 * ButterKnife's binder contract. bind looks up each id under the source and casts the view to the
 * field's declared type, and unbind sets the same fields back to null. Both methods list the same
 * fields, so a new bound field has to be added to both.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class BaseFRSlimHero$$ViewBinder<T extends BaseFRSlimHero> implements ButterKnife.ViewBinder<T> {
	
	
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		target.tvCurrentDay = finder.castView((View) finder.findRequiredView(source, R.id.tv_current_day, "field 'tvCurrentDay'"), R.id.tv_current_day, "field 'tvCurrentDay'");
		target.tvSlimScore = finder.castView((View) finder.findRequiredView(source, R.id.tv_slim_score, "field 'tvSlimScore'"), R.id.tv_slim_score, "field 'tvSlimScore'");
		target.tvSlimWeight = finder.castView((View) finder.findRequiredView(source, R.id.head_tv_incr_weight, "field 'tvSlimWeight'"), R.id.head_tv_incr_weight, "field 'tvSlimWeight'");
		target.llMealContent = finder.castView((View) finder.findRequiredView(source, R.id.ll_meal_content, "field 'llMealContent'"), R.id.ll_meal_content, "field 'llMealContent'");
		target.frFeedLook = finder.castView((View) finder.findRequiredView(source, R.id.fr_feed_look, "field 'frFeedLook'"), R.id.fr_feed_look, "field 'frFeedLook'");
		target.rootview = finder.castView((View) finder.findRequiredView(source, R.id.rootview, "field 'rootview'"), R.id.rootview, "field 'rootview'");
		target.title = finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
		target.ivShowMenu = finder.castView((View) finder.findRequiredView(source, R.id.iv_show_menu, "field 'ivShowMenu'"), R.id.iv_show_menu, "field 'ivShowMenu'");
		target.llSlimContent = finder.castView((View) finder.findRequiredView(source, R.id.ll_slim_content, "field 'llSlimContent'"), R.id.ll_slim_content, "field 'llSlimContent'");
		target.scrollView = finder.castView((View) finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'"), R.id.scrollView, "field 'scrollView'");
	}
	
	@Override
	public void unbind(T target) {
		target.tvCurrentDay = null;
		target.tvSlimScore = null;
		target.tvSlimWeight = null;
		target.llMealContent = null;
		target.frFeedLook = null;
		target.rootview = null;
		target.title = null;
		target.ivShowMenu = null;
		target.llSlimContent = null;
		target.scrollView = null;
	}
	
}
