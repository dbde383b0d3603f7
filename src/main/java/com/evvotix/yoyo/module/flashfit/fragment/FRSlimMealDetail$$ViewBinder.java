/*
 * Copies seven views of the meal detail layout into the fragment's fields and clears them again.
 * bind runs once the layout exists, and unbind nulls the fields until the next bind. The fields
 * are assigned directly, so they cannot be private.
 */
package com.evvotix.yoyo.module.flashfit.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class FRSlimMealDetail$$ViewBinder<T extends FRSlimMealDetail> implements ButterKnife.ViewBinder<T> {
    public FRSlimMealDetail$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each line looks up the view by id in source, fails with the quoted field name in the
        // message if it is absent, then casts it to the field's type and assigns it.
        target.tvMealName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_meal_name, "field 'tvMealName'"), R.id.tv_meal_name, "field 'tvMealName'");
        target.tvMeasure = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_measure, "field 'tvMeasure'"), R.id.tv_measure, "field 'tvMeasure'");
        target.tvProtein = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_protein, "field 'tvProtein'"), R.id.tv_protein, "field 'tvProtein'");
        target.tvFats = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_fats, "field 'tvFats'"), R.id.tv_fats, "field 'tvFats'");
        target.tvCoh = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_coh, "field 'tvCoh'"), R.id.tv_coh, "field 'tvCoh'");
        target.tvInfo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_info, "field 'tvInfo'"), R.id.tv_info, "field 'tvInfo'");
        target.ivMeal = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_meal, "field 'ivMeal'"), R.id.iv_meal, "field 'ivMeal'");
    }

    @Override
    public void unbind(T target) {
        // Dropping the references lets the old view tree be released while the fragment instance
        // lives on.
        target.tvMealName = null;
        target.tvMeasure = null;
        target.tvProtein = null;
        target.tvFats = null;
        target.tvCoh = null;
        target.tvInfo = null;
        target.ivMeal = null;
    }
}
