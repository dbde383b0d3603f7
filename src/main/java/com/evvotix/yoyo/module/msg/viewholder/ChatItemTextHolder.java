/*
 * Shows plain text messages. initViews adds the side's text layout to the shared content area.
 * bindData parses the message content as JSON and displays its text field with emotion codes
 * replaced through EmotionHelper.
 */
package com.evvotix.yoyo.module.msg.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.EmotionHelper;
import com.evvotix.yoyo.R;

import org.json.JSONObject;

public class ChatItemTextHolder extends ChatItemHolder {

  protected TextView textView;

  public ChatItemTextHolder(Context context, ViewGroup root, boolean isLeft) {
    super(context, root, isLeft);
  }

  @Override
  public void initViews() {
    super.initViews();
    if (isLeft) {
      View v = View.inflate(getContext(), R.layout.chat_item_left_text_layout, null);
      contentLayout.addView(v);

      textView = (TextView) itemView.findViewById(R.id.chat_left_text_tv_content);
    } else {
      View v = View.inflate(getContext(), R.layout.chat_item_right_text_layout, null);
      contentLayout.addView(v);
      textView = (TextView) itemView.findViewById(R.id.chat_right_text_tv_content);
    }
  }

  @Override
  public void bindData(Object o) {
    super.bindData(o);
    AVIMMessage message = (AVIMMessage) o;

    try {
      // A missing text field yields an empty string. Content that is not valid JSON throws, is
      // printed, and leaves a recycled holder's previous text in place.
      JSONObject jobj = new JSONObject(message.getContent());

      textView.setText(EmotionHelper.replace(ChatManager.getInstance().getContext(), jobj.optString("text")));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
