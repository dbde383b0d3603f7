/*
 * Shows one photo of the post being written in a zoomable view and lets the user remove it. The
 * path comes from the "image_url" extra, and the progress bar hides once loading succeeds or
 * fails. A delete button is offered only for paths that do not start with http: or https:.
 * Confirming the delete sets ACPublishFeed.RESULT_IMAGE_DELETED and closes; the caller then
 * removes the path it stored before opening this screen.
 */
package com.evvotix.yoyo.module.flashfit.feed.publish;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.album.lib.util.ZoomImageView;

public class ACPublishImageDetail extends BaseACCompat {

    @Bind(R.id.iv_bcak)
    ImageView ivBcak;

    @Bind(R.id.iv_delete)
    ImageView ivDelete;

    @Bind(R.id.ivimageDetail)
    ZoomImageView zoomImageView;

    @Bind(R.id.progressBar2)
    ProgressBar progressBar2;

    String imageUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acpublish_image_detail);

        ButterKnife.bind(this);

        imageUrl=getIntent().getStringExtra("image_url");

        if (TextUtils.isEmpty(imageUrl)) {
            // finish does not return from onCreate, so the loading below still runs.
            finish();
        }


        Glide.with(this).load(imageUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                       // Both listener methods return false, so Glide still handles the image or
                       // the error on the target itself. They only hide the progress bar.
                       @Override
                       public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                           progressBar2.setVisibility(View.GONE);
                           return false;
                       }

                       @Override
                       public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemory, boolean isFirstResource) {
                           progressBar2.setVisibility(View.GONE);
                           return false;
                       }
                   }
                )
                .animate(R.anim.avatar_show)
                .into(zoomImageView);



        // A path starting with "http:" or "https:" gets no delete button. Any other path shows it.
        if(imageUrl.startsWith("http:") || imageUrl.startsWith("https:")){
            ivDelete.setVisibility(View.GONE);
        }else{
            ivDelete.setVisibility(View.VISIBLE);
        }

    }




    @Override
    public void applyStatusBarStyle() {
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.bg_statusbar_Color));
    }

    /**
     * One handler serves both buttons. Back closes with no result set, so the caller removes
     * nothing; delete asks first.
     */
    @OnClick({R.id.iv_delete, R.id.iv_bcak})
    public void onDelete(View v) {
        if(v.getId()==R.id.iv_bcak){
            finish();
        }else{
            showDeleteDialog();
        }
    }

    private void showDeleteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ACPublishImageDetail.this);
        // Only item 0 sets the delete result and closes. Item 1 just closes the dialog and keeps
        // the screen open.
        builder.setItems(new String[]{"确定删除", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    setResult(ACPublishFeed.RESULT_IMAGE_DELETED);
                    finish();
                }
            }
        });
        builder.create().show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
