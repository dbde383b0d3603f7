/*
 * Wires the image detail screen's zoom view, progress bar, back icon and delete icon into its
 * activity. It also attaches click listeners to the back and delete icons. The description strings
 * name onDelete as the handler for both. unbind nulls all four fields.
 */
package com.evvotix.yoyo.module.flashfit.publish;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.album.lib.util.ZoomImageView;

// Generated code from Butter Knife. Do not modify!
public class ACPublishImageDetail$$ViewBinder<T extends ACPublishImageDetail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ivimageDetail, "field 'zoomImageView'");
    target.zoomImageView = (ZoomImageView) finder.castView(view, R.id.ivimageDetail, "field 'zoomImageView'");
    view = (View) finder.findRequiredView(source, R.id.progressBar2, "field 'progressBar2'");
    target.progressBar2 = (ProgressBar) finder.castView(view, R.id.progressBar2, "field 'progressBar2'");
    view = (View) finder.findRequiredView(source, R.id.iv_bcak, "field 'ivBcak' and method 'onDelete'");
    target.ivBcak = (ImageView) finder.castView(view, R.id.iv_bcak, "field 'ivBcak'");
    // Each listener gets both this binder and the target activity.
    view.setOnClickListener(new BackClickListener(this, target));
    view = (View) finder.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onDelete'");
    target.ivDelete = (ImageView) finder.castView(view, R.id.iv_delete, "field 'ivDelete'");
    view.setOnClickListener(new DeleteClickListener(this, target));
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind are left on the views.
   */
  @Override public void unbind(T target) {
    target.zoomImageView = null;
    target.progressBar2 = null;
    target.ivBcak = null;
    target.ivDelete = null;
  }
}
