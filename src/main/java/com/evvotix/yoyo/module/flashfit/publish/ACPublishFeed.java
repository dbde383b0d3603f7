/*
 * Screen where the user writes a feed text, optionally picks one photo, and publishes both through
 * ApiRequest. The publish menu item is enabled only when there is text or an existing photo file.
 * Tapping it either uploads the local photo first (uploadImage with ImageCompressor and
 * UploadCallback) or sends at once (publishFeed). imagePath, imageUrl and isPublishing are the
 * shared state across these steps; isPublishing makes publish taps do nothing while it is true.
 * Back and home both go through confirmExit, and every activity result ends in
 * invalidateOptionsMenu so the item's enabled state is recomputed.
 */
package com.evvotix.yoyo.module.flashfit.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.ImageCompressor;
import com.evvotix.yoyo.common.util.LogUtil;
import com.evvotix.yoyo.common.util.StatusBarUtils;
import com.evvotix.yoyo.common.util.image.BitmapUtil;

import java.util.ArrayList;

/**
 * Publishes a feed made of a text and an optional photo.
 *
 * 1. without a photo, or with an already uploaded one, the feed is sent at once;
 * 2. with a local photo, the photo is uploaded first, then the feed is sent.
 */
public class ACPublishFeed extends BaseACCompat {

  /**
   * Filled by the generated binder during ButterKnife.bind; null before binding.
   */
  @Bind(R.id.ed_feed) EditText edFeed;
  @Bind(R.id.chose_photo) ImageView chosePhoto;

  /**
   * Local path of the chosen photo, empty when none; loadPhotos sets it and a RESULT_CLEAR_PHOTO
   * result sets it and imageUrl to null.
   */
  public String imagePath = "";
  public String imageUrl = "";
  public boolean isPublishing = false;

  /**
   * RESULT_REQUEST_EDIT is matched as a request code and RESULT_CLEAR_PHOTO as a result code in
   * onActivityResult.
   */
  public static final int RESULT_REQUEST_EDIT = 400;
  public static final int RESULT_CLEAR_PHOTO = 404;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_acpublish_feed);
    // Must follow setContentView so the binder can find the views; the listeners below use the
    // bound fields.
    ButterKnife.bind(this);
    initToolbar();
    setTitle("发动态");

    chosePhoto.setOnClickListener(new PhotoPickClickListener(this));
    edFeed.addTextChangedListener(new FeedTextWatcher(this));
  }

  @Override public void initStatusBar() {
    StatusBarUtils.setStatusBarColor(this,
        getResources().getColor(R.color.color_new_slim_dark));
  }

  public void pickPhoto() {
    // Asks the picker for one uncropped photo; its answer comes back to onActivityResult under
    // request code 99.
    Intent intent = new Intent("com.evvotix.yoyo.ACTION_PICK");
    intent.putExtra("max_photos", 1);
    intent.putExtra("crop", false);
    startActivityForResult(intent, 99);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_dietdetail, menu);
    menu.findItem(R.id.action_gotoday).setTitle("发布");
    // Example: empty text and no photo file disables the item; typing one character or picking a
    // photo enables it after the menu is rebuilt.
    if (edFeed.getText().toString().length() > 0 || ImageCompressor.isFileExist(imagePath)) {
      menu.findItem(R.id.action_gotoday).setEnabled(true);
    } else {
      menu.findItem(R.id.action_gotoday).setEnabled(false);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean rt = true;
    if (item.getItemId() == R.id.action_gotoday) {
      if (!isPublishing) {
        // Emptiness is judged on the path string, but the branch below checks that the file
        // exists: with text "hi" and a path to a missing file, only the text is sent.
        if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(edFeed.getText().toString())) {
          showToast("发布内容不许为空");
        } else {
          // Existing file with empty imageUrl means upload first; a non-empty imageUrl reuses it
          // and sends directly.
          if (ImageCompressor.isFileExist(imagePath)) {
            if (!TextUtils.isEmpty(imageUrl)) {
              publishFeed(imageUrl, edFeed.getText().toString());
            } else {
              uploadImage(imagePath);
            }
          } else {
            publishFeed("", edFeed.getText().toString());
          }
        }
      }
    } else if (item.getItemId() == android.R.id.home) {
      // Returns true when the page closed at once, false while the confirm dialog is showing.
      rt = confirmExit();
    }
    return rt;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return confirmExit();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Confirm user exit
   * @return Confirm user input content,return true if no content ,
   * otherwise return false
   */
  public boolean confirmExit() {
    String content = edFeed.getText().toString();
    boolean rt = false;
    if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(content)) {
      // nothing entered, leave the page directly
      rt = true;
      finish();
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("提示");
      builder.setMessage("确定不发布动态吗?");
      builder.setPositiveButton("确定", new ConfirmExitListener(this));
      builder.setNegativeButton("取消", new CancelExitListener(this));
      builder.create().show();
    }
    return rt;
  }

  @Override
  protected void onActivityResult (int requestCode, int resultCode, final Intent data) {
    // Request code is checked first, so the edit screen's result is handled even though it is not
    // RESULT_OK.
    if (requestCode == RESULT_REQUEST_EDIT) {
      if (resultCode == RESULT_CLEAR_PHOTO) {
        // delete the image to publish feed
        imagePath = null;
        imageUrl = null;
        chosePhoto.setImageResource(0);
      }
    } else if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        // 99 is pickPhoto's request; 101 is handled identically.
        case 99:
        case 101:
          if (data != null) {
            loadPhotos(data.getStringArrayExtra("photos"));
          }
          break;
      }
    }
    invalidateOptionsMenu();
  }

  private void loadPhotos (String[] photos) {
    try {
      // Only the first path is used; a null or empty array leaves all state unchanged.
      if (photos != null && photos.length > 0) {
        imagePath = photos[0];
        int degree = BitmapUtil.getDegree(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of each side for the preview: a 4000x3000 photo becomes a 1000x750
        // bitmap.
        options.inSampleSize = 4;
        Bitmap photo = BitmapFactory.decodeFile(imagePath, options);
        // Turns the preview by the angle getDegree reads for the file.
        if (degree != 0) {
          photo = BitmapUtil.rotateBitmap(photo, degree);
        }
        chosePhoto.setImageBitmap(photo);
      }
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  /**
   * upload a photo
   * @param path Photo path
   */
  public void uploadImage(String path) {
    // Set before the path check and reset in the else branch, so an empty path does not leave
    // publishing blocked.
    isPublishing = true;
    if (!TextUtils.isEmpty(path)) {
      showLoading();
      ArrayList<String> paths = new ArrayList<>();
      paths.add(path);
      ImageCompressor imageCompressor = new ImageCompressor();
      // Compresses the single path; UploadCallback receives the original path alongside the
      // result.
      imageCompressor.compress(this, paths, false, new UploadCallback(this, path));
    } else {
      isPublishing = false;
    }
  }

  /**
   * filePath is the uploaded image URL or an empty string; title is the feed text.
   */
  public void publishFeed(String filePath, String title) {
    showLoading();
    isPublishing = true;
    ApiRequest apiRequest = new ApiRequest(ACPublishFeed.this,
        new PublishSuccessCallback(this), new
        PublishErrorCallback(this));
    apiRequest.send(title, filePath);
  }

  /**
   * Get error message
   * @param errorNo Error number
   * @return Error message
   */
  public String getErrorMessage(int errorNo) {
    // Any errorNo outside 1 to 4 falls back to this default, so getErrorMessage(7) and
    // getErrorMessage(5) return the same text.
    String message = "亲,服务器端错误,请重试";
    switch (errorNo) {
      case 1:
        message = "不能上传空白照片";
        break;
      case 2:
        message = "照片不能超过512KB";
        break;
      case 3:
        message = "照片格式不对";
        break;
      case 4:
        message = "亲,你的网速太慢了,换个好的环境试试吧";
        break;
      case 5:
        message = "亲,服务器端错误,请重试";
        break;
    }
    return message;
  }

  /**
   * Show the publish failure dialog offering a retry
   * @param filePath Photo file path
   */
  public void showPublishFailure(final String filePath) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("发布失败");
    builder.setMessage("您的动态发布失败,确定重试!");
    // Not cancelable, so the dialog closes only through retry or cancel; RetryListener gets
    // filePath for the retry.
    builder.setCancelable(false);
    builder.setPositiveButton("确定", new RetryListener(this, filePath));
    builder.setNegativeButton("取消", new CancelRetryListener(this));
    builder.create().show();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
