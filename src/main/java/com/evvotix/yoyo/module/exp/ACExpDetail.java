/*
 * Shows an article page in a bridged web view under a toolbar with back and share buttons, and
 * shares the article through a dialog. onCreate binds the views and sets the title from the title
 * extra or a fixed default. It then creates the hybrid bridge for the url extra and reads share
 * and article data. Share fields come first from the share_info extra and can later be replaced by
 * the page through the setShareInfo handler. showShareDialog reads whichever values were set last,
 * and onDestroy releases the bridge and the web view.
 */
package com.evvotix.yoyo.module.exp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.share.ShareDialog;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishShareFeed;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

public class ACExpDetail extends BaseACCompat {

  private static final String TAG = "ACExpDetail";
  @Bind(R.id.webView) BridgeWebView mWebView;
  @Bind(R.id.toolbar) Toolbar mToolBar;
  /**
   * Article id parsed from the articleId extra and passed on when sharing to the in-app feed; it
   * stays null when the extra is absent or cannot be parsed.
   */
  String articleId;
  private HybridWebView bridge;
  private String shareTitle;
  private String shareDesc;
  private String shareUrl;
  private String shareThumb;
  ShareDialog shareDialog = null;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ac_exp_detail);
    ButterKnife.bind(this);
    initTitleBar();
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.hide();
    }
    if (getIntent().hasExtra("title")) {
      addTitleText(mToolBar, getIntent().getStringExtra("title"));
    } else {
      addTitleText(mToolBar, "经验");
    }
    mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    mToolBar.setNavigationIcon(R.mipmap.ic_back);

    addIconButton(mToolBar, R.mipmap.ic_share, new View.OnClickListener() {
      @Override public void onClick(View v) {
        showShareDialog();
      }
    });



    String url = getIntent().getStringExtra("url");
    // The bridge must exist before parseShareInfo, which sends data and registers a handler
    // through it.
    bridge = new HybridWebView(mWebView, url, false);
    parseShareInfo();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_share, menu);
    return super.onCreateOptionsMenu(menu);
  }

  private void parseShareInfo() {
    if (getIntent().hasExtra("share_info")) {
      String shareInfo = "";
      try {
        shareInfo = getIntent().getStringExtra("share_info");
        JSONObject jsonObject = new JSONObject(shareInfo);
        shareTitle = jsonObject.optString("title");
        shareThumb = jsonObject.optString("thumb");
        shareDesc = jsonObject.optString("desc");
        shareUrl = jsonObject.optString("url");
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
    // Sent to the page even when no article id is found, in which case it is an empty object.
    JSONObject data = new JSONObject();
    if (getIntent().hasExtra("articleId")) {
      // The extra holds a JSON object, not a bare id: its article_id is used when non-empty,
      // otherwise its id, e.g. {"id":"42"} gives "42".
      String articleJson = getIntent().getStringExtra("articleId");
      try {
        JSONObject json = new JSONObject(articleJson);
        if (!TextUtils.isEmpty(json.optString("article_id"))) {
          articleId = json.optString("article_id");
        } else {
          articleId = json.optString("id");
        }
        data.put("article_id", articleId);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    bridge.sendNativeReady(data);
    // The page's payload uses different keys from the share_info extra: content for the
    // description and icon for the thumbnail. Fields missing from it become empty strings, which
    // can keep the share dialog from opening.
    bridge.registerHandler("setShareInfo", new BridgeHandler() {
      @Override public void handler(String data, CallBackFunction function) {
        try {
          JSONObject jsonObject = new JSONObject(data);
          shareTitle = jsonObject.optString("title");
          shareDesc = jsonObject.optString("content");
          shareThumb = jsonObject.optString("icon");
          shareUrl = jsonObject.optString("url");
        } catch (Exception e) {
          Logger.logException(e);
        }
      }
    });
  }

  public void showShareDialog() {

    // Title, description and URL are required, and without any one of them the tap does nothing;
    // the thumbnail may be empty.
    if (TextUtils.isEmpty(shareDesc) || TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(
        shareUrl)) {
      return;
    }

    // The dialog is built once and reused. Its content is set on each opening, so share fields
    // the page changes later reach it.
    if (shareDialog == null) {
      shareDialog = new ShareDialog(this, true);
      shareDialog.setExtraClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          int id = v.getId();
          if (id == R.id.ll_share_shanshou) {
            // share to the in-app feed
            Intent intent = new Intent(ACExpDetail.this, ACPublishShareFeed.class);
            // The feed screen receives the article id as its record extra.
            intent.putExtra("record", articleId);
            intent.putExtra("title", shareTitle);
            intent.putExtra("content", shareDesc);
            startActivity(intent);
            shareDialog.dismiss();
          } else {
            // Every other entry is handled by the dialog's own share logic, with results reported
            // to shareListener.
            shareDialog.onShareItemClick(v);
          }
        }
      });
      shareDialog.setShareListener(shareListener);
    }
    shareDialog.setShareContent(shareTitle, shareDesc, shareUrl, shareThumb);
    shareDialog.showDialog(true);
  }

  @Override protected void onPause() {
    super.onPause();

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // The bridge is released before the web view it wraps, then both fields are cleared.
    bridge.destroy();
    mWebView.destroy();
    bridge = null;
    mWebView = null;
  }

  /**
   * Only logs each share outcome with the platform name; nothing else reacts to the result.
   */
  public UMShareListener shareListener = new UMShareListener() {
    @Override public void onResult(SHARE_MEDIA platform) {
      Log.i("share", "onResult" + platform);
    }

    @Override public void onError(SHARE_MEDIA platform, Throwable t) {
      Log.i("share", "onError" + platform);
    }

    @Override public void onCancel(SHARE_MEDIA platform) {
      Log.i("share", "onCancel" + platform);
      if (platform == SHARE_MEDIA.QQ) {
      }
    }
  };
}
