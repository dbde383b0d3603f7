/*
 * Binds what every chat row shares: sender name and avatar, timestamp, and a send-status area,
 * using the left or right layout fixed at construction. Subclasses extend initViews to add their
 * content view into contentLayout, and each subclass bindData calls this one first. Sender details
 * come from the app's user map. If the sender is absent, the row is cleared, the user is fetched,
 * and the row rebinds when the fetch returns. Clicks are reported through EventBus events or by
 * starting activities.
 */
package com.evvotix.yoyo.module.msg.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.ChatConfig;
import com.avoscloud.leanchatlib.event.MessageResendEvent;
import com.avoscloud.leanchatlib.event.NameClickEvent;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.TimeUtils;
import com.evvotix.yoyo.AppManager;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.msg.ChatInitializer;
import com.evvotix.yoyo.module.account.ACUserInfo;
import com.evvotix.yoyo.module.msg.ACChatRoom;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class ChatItemHolder extends AVCommonViewHolder {

  int position;
  Context context;

  protected LinearLayout contentLayout;
  protected FrameLayout statusLayout;
  protected Avatar avatar;
  protected TextView timeView;
  protected TextView nameView;
  /**
   * Fixed per holder; it selects the layout, the view ids and, in subclasses, the bubble style.
   */
  protected boolean isLeft;
  /**
   * The message most recently bound; the async user fetch compares against it to detect that the
   * holder was recycled.
   */
  protected AVIMMessage message;
  protected ImageView errorView;

  protected TextView statusView;
  protected ProgressBar progressBar;

  public ChatItemHolder(Context context, ViewGroup root, boolean isLeft) {
    super(context, root, isLeft ? R.layout.item_chat_left : R.layout.item_chat_right);
    this.context = context;
    this.isLeft = isLeft;
    // This runs before any subclass field initializers, so a subclass field assigned in an
    // initViews override must not have an initializer, or it is reset afterwards.
    initViews();
  }

  public void initViews() {
    if (isLeft) {
      avatar = (Avatar) itemView.findViewById(R.id.chat_left_iv_avatar);
      timeView = (TextView) itemView.findViewById(R.id.chat_left_tv_time);
      nameView = (TextView) itemView.findViewById(R.id.chat_left_tv_name);
      contentLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_layout_content);
      statusLayout = (FrameLayout) itemView.findViewById(R.id.chat_left_layout_status);
      statusView = (TextView) itemView.findViewById(R.id.chat_left_tv_status);
      progressBar = (ProgressBar) itemView.findViewById(R.id.chat_left_progressbar);
      errorView = (ImageView) itemView.findViewById(R.id.chat_left_tv_error);
    } else {
      avatar = (Avatar) itemView.findViewById(R.id.chat_right_iv_avatar);
      timeView = (TextView) itemView.findViewById(R.id.chat_right_tv_time);
      nameView = (TextView) itemView.findViewById(R.id.chat_right_tv_name);
      contentLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_layout_content);
      statusLayout = (FrameLayout) itemView.findViewById(R.id.chat_right_layout_status);
      progressBar = (ProgressBar) itemView.findViewById(R.id.chat_right_progressbar);
      errorView = (ImageView) itemView.findViewById(R.id.chat_right_tv_error);
      statusView = (TextView) itemView.findViewById(R.id.chat_right_tv_status);
    }
  }

  @Override
  public void bindData(Object data) {
    message = (AVIMMessage) data;
    timeView.setText(TimeUtils.formatTime(message.getTimestamp()));
    // The sender is looked up by message.getFrom(). The helper account gets a fixed avatar image
    // instead of the stored one.
    final User u = AppManager.getUserMap().get(message.getFrom());
    if (u != null) {
      nameView.setText(u.nick);
      if (ChatConfig.HELPER_ID.equals(message.getFrom())) {
        avatar.setImageResource(R.mipmap.ic_yoyo_xiaomi);
      } else {
        avatar.setAvatar(u.avatar);
      }
      avatar.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          Intent intent = new Intent(context, ACUserInfo.class);
          intent.putExtra(Constants.MEMBER_ID, u.clientId);
          intent.putExtra(Constants.FROM_ACTIVITY, ACChatRoom.class.getSimpleName());
          context.startActivity(intent);
        }
      });
      errorView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          ChatInitializer.resendMessage(message);
        }
      });
    } else {
      // Clears what a recycled holder may still show from an earlier message.
      nameView.setText("");
      avatar.setImageResource(0);
      avatar.setOnClickListener(null);
      // pending captures the message being bound now. The callback rebinds only if this holder
      // still shows that same object and the sender is now in the user map. A holder reused for
      // another row is left alone, and a failed lookup does not trigger another fetch.
      final AVIMMessage pending = message;
      try {
        ChatInitializer.fetchUsers(Arrays.asList(new String[]{message.getFrom()}), "ACChatRoom", new FindCallback<User>() {
          @Override
          public void done(List<User> users, AVException e) {
            if (pending == message && AppManager.getUserMap().get(pending.getFrom()) != null) {
              bindData(pending);
            }
          }
        });
      } catch (Exception ex) {
        // A failure to start the fetch is only logged, and the row stays without a name or avatar.
        Logger.logException(ex);
      }
    }
    // Failed shows the tappable error icon. Sent hides the progress bar and enables the duration
    // hook. Sending shows only the progress bar and disables the duration hook. None and receipt
    // hide the whole status area.
    switch (message.getMessageStatus()) {
      case AVIMMessageStatusFailed:
        statusLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        break;
      case AVIMMessageStatusSent:
        statusLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        setDurationVisible(true);
        statusView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        break;
      case AVIMMessageStatusSending:
        statusLayout.setVisibility(View.VISIBLE);
        setDurationVisible(false);
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        break;
      case AVIMMessageStatusNone:
      case AVIMMessageStatusReceipt:
        statusLayout.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  /**
   * Hook called for the sent and sending states; it does nothing here, and the audio holder
   * overrides it.
   */
  protected void setDurationVisible(boolean visible){

  }

  /**
   * Posts a MessageResendEvent carrying the currently bound message; subclasses route their
   * content clicks here.
   */
  public void onMessageClick(View v) {
    MessageResendEvent event = new MessageResendEvent();
    event.message = message;
    EventBus.getDefault().post(event);
  }

  /**
   * Posts the displayed name text, which is empty while the sender is still being fetched.
   */
  public void onNameClick(View v) {
    NameClickEvent event = new NameClickEvent();
    event.name = nameView.getText().toString();
    EventBus.getDefault().post(event);
  }

  public void setTimeVisible(boolean timeVisible) {
    timeView.setVisibility(timeVisible ? View.VISIBLE : View.GONE);
  }

  public void setNameVisible(boolean visible) {
    nameView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
