/*
 * Renders a voice-message bubble inside the shared chat row. bindData reads a URL, a local path
 * and a duration from the message's JSON content. The duration sets the label and a padding that
 * widens the bubble in three steps, scaled to the screen width. It then gives the play button a
 * file path and starts a download when the recorded local file is missing. The base class's
 * sending-state hook shows or hides the duration label.
 */
package com.evvotix.yoyo.module.msg.viewholder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.controller.MessageHelper;
import com.avoscloud.leanchatlib.utils.DownloadUtils;
import com.avoscloud.leanchatlib.view.PlayButton;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

import java.io.File;

import org.json.JSONObject;

public class ChatItemAudioHolder extends ChatItemHolder {

  protected PlayButton playButton;
  protected View audioView;
  private TextView durationView;
  private LinearLayout playLayout;
  /**
   * Ratio of a 720-pixel reference width to the display width, used to divide padding values. It
   * is assigned in the constructor body, after the base constructor has already run initViews.
   */
  private float scale = 0;


  public ChatItemAudioHolder(Context context, ViewGroup root, boolean isLeft) {
    super(context, root, isLeft);
    // The context must be an Activity, or this cast throws.
    scale = 720.0F / ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
  }

  @Override
  public void initViews() {
    super.initViews();
    audioView = View.inflate(getContext(), isLeft ? R.layout.chat_item_audio_left : R.layout.chat_item_audio_right, null);
    contentLayout.addView(audioView);
    playLayout = (LinearLayout) audioView.findViewById(R.id.playBtnWarp);
    playButton = (PlayButton) itemView.findViewById(R.id.playBtn);
    durationView = (TextView) audioView.findViewById(R.id.playBtnDurr);


    audioView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onMessageClick(v);
      }
    });
  }

  /**
   * Seconds map to a reference padding of 140 for up to 10, 262 for 11 to 30, and 406 above 30;
   * half of it is then scaled. On a 1080-pixel display scale is about 0.667, so 15 seconds gives
   * 262 / 2 = 131, and 131 / 0.667 truncates to 196.
   */
  private int calcBubbleWidth(int second) {
    int px = 140;
    if (second > 30) {
      px = 406;
    } else if (second > 10) {
      px = 262;
    }
    return (int)(px / 2 / scale);
  }

  @Override
  protected void setDurationVisible(boolean visible) {
    if(durationView != null){
      if (visible) {
        durationView.setVisibility(View.VISIBLE);
      } else {
        durationView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void bindData(Object o) {
    super.bindData(o);
    playButton.setLeftSide(isLeft);
    AVIMMessage audioMsg = (AVIMMessage) o;

    try {
      JSONObject json = new JSONObject(audioMsg.getContent());
      String url = json.optString("url");
      String local = json.optString("local");
      JSONObject metaData = null;
      if (json.has("metaData")) {
        metaData = (JSONObject) json.get("metaData");
      } else {
        metaData = new JSONObject();
      }

      // A missing duration counts as one second.
      int second = 1;
      if(metaData.has("duration")){
        second = metaData.optInt("duration");
      }

      int px = calcBubbleWidth(second);
      if(isLeft){
        playLayout.setPadding(20,10, px, 10);
      }else{
        playLayout.setPadding(px,10, 20, 10);
      }

      durationView.setText(" " + second + "'' ");

      boolean localFileReady;
      File localFile = new File(local);
      localFileReady = localFile.exists();
      String path;

      // Incoming messages, and outgoing ones with no usable local file, play from the app storage
      // path named after the URL's file name.
      if(isLeft || TextUtils.isEmpty(local) || !localFileReady){
        path = AppConfig2.getStoragePath() + CommonUtils.getFileName(url);
      }else{
        path = local;
      }

      // This replaces the side set from isLeft above with whether the current user sent the
      // message.
      playButton.setLeftSide(!MessageHelper.fromMe(audioMsg));
      playButton.setPath(path, second);

      if(!localFileReady){
        DownloadUtils.downloadFileIfNotExists(url, path);
      }
    } catch (Exception ex) {
      // Any failure, such as content that is not JSON, is only logged, and the views keep what was
      // set before it.
      Logger.error("ChatItemAudioHolder.bindData", ex.toString());
    }
  }

  @Override
  public void onMessageClick(View v) {
    super.onMessageClick(v);
  }
}
