/*
 * Full-screen view of one image whose address arrives in the "image_url" extra. Glide loads it
 * into the zoomable view with DetailImageLoadListener attached. The delete icon is shown only for
 * addresses without an http: or https: prefix. Back closes the page, and delete opens a two-option
 * dialog handled by DeleteOptionListener.
 */
package com.evvotix.yoyo.module.flashfit.publish;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.StatusBarUtils;
import com.evvotix.yoyo.module.album.lib.util.ZoomImageView;

/**
 * Image detail big view
 */
public class ACPublishImageDetail extends BaseACCompat {
  @Bind(R.id.ivimageDetail) ZoomImageView zoomImageView;
  @Bind(R.id.progressBar2) ProgressBar progressBar2;
  @Bind(R.id.iv_bcak) ImageView ivBcak;
  @Bind(R.id.iv_delete) ImageView ivDelete;

  String imgUrl = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_acpublish_image_detail);
    // find view with butter knife
    ButterKnife.bind(this);
    imgUrl = getIntent().getStringExtra("image_url");
    // A missing or empty extra closes the page; the return skips the Glide load and the startsWith
    // calls, which would fail on null.
    if (TextUtils.isEmpty(imgUrl)) {
      finish();
      return;
    }
    Glide.with(this).load(imgUrl)
        .listener(new DetailImageLoadListener(this))
        .animate(R.anim.avatar_show).into(zoomImageView);
    // remote images cannot be deleted
    if (imgUrl.startsWith("http:") || imgUrl.startsWith("https:")) {
      ivDelete.setVisibility(View.GONE);
    } else {
      ivDelete.setVisibility(View.VISIBLE);
    }
  }

  @Override public void initStatusBar() {
    StatusBarUtils.setStatusBarColor(this, Color.parseColor("#333333"));
  }

  @OnClick({R.id.iv_bcak, R.id.iv_delete})
  public void onDelete(View view) {
    // Any clicked id other than iv_bcak is treated as delete.
    if (view.getId() == R.id.iv_bcak) {
      finish();
    } else {
      showDeleteDialog();
    }
  }

  private void showDeleteDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Items are passed in order, so "确定删除" is index 0 and "取消" is index 1 for
    // DeleteOptionListener.
    builder.setItems(new String[] {"确定删除", "取消"}, new DeleteOptionListener(this));
    builder.create().show();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
