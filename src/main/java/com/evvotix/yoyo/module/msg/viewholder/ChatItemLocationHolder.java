/*
 * Shows location messages as text in the shared chat row. The whole content area gets the side's
 * bubble background, and taps on the text go to the base click handler.
 */
package com.evvotix.yoyo.module.msg.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.evvotix.yoyo.R;

public class ChatItemLocationHolder extends ChatItemHolder {
  protected TextView locationView;

  public ChatItemLocationHolder(Context context, ViewGroup root, boolean isLeft) {
    super(context, root, isLeft);
  }

  @Override
  public void initViews() {
    super.initViews();
    contentLayout.addView(View.inflate(getContext(), R.layout.chat_item_location, null));
    locationView = (TextView) itemView.findViewById(R.id.locationView);
    contentLayout.setBackgroundResource(isLeft ? R.drawable.chat_left_qp : R.drawable.chat_right_qp);

    locationView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onMessageClick(v);
      }
    });
  }

  @Override
  public void bindData(Object o) {
    super.bindData(o);
    AVIMMessage message = (AVIMMessage) o;
    // Only location messages set the text; any other message leaves the previous text in place.
    if (message instanceof AVIMLocationMessage) {
      AVIMLocationMessage locationMsg = (AVIMLocationMessage) message;
      locationView.setText(locationMsg.getText());
    }
  }

}
