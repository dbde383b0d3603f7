/*
 * Hosts one chat. onCreate inflates the layout, finds the ChatFragment and header views, and then
 * handleIntent picks the conversation from the launching intent, or from a later one through
 * onNewIntent. A member id starts an asynchronous fetch whose callback hands the conversation to
 * setConversation. A conversation id is looked up at once through the client of the signed-in id.
 * setConversation passes the conversation on to the fragment and titles the action bar, while
 * public setters let callers toggle the input bar and the distance strip.
 */
package com.avoscloud.leanchatlib.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ConversationUtils;
import com.avoscloud.leanchatlib.event.ChatEvent;
import com.avoscloud.leanchatlib.model.ConversationType;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.LogUtils;
import com.evvotix.yoyo.AppManager;
import com.evvotix.yoyo.common.model.User;

public class AVChatActivity extends AVBaseActivity {

  protected ChatFragment chatFragment;
  protected AVIMConversation conversation;
  protected TextView usernameView;
  protected User user;
  protected LinearLayout distanceLayout;
  private TextView primaryView;
  private TextView secondaryView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat);
    // The framework fragment manager matches ChatFragment's android.app.Fragment base; the
    // fragment has to be declared in activity_chat, or every later call through chatFragment
    // throws a NullPointerException.
    chatFragment = (ChatFragment) getFragmentManager()
      .findFragmentById(R.id.chat_fragment);
    usernameView = (TextView) findViewById(R.id.chat_username);
    distanceLayout = (LinearLayout) findViewById(R.id.chat_distance_layout);
    findViewById(R.id.chat_action).setOnClickListener(new ChatActionClickListener(this));

    // Runs last, because handleIntent writes to usernameView and may reach chatFragment.
    handleIntent(getIntent());
  }

  public void setInputVisible(boolean visible) {
    chatFragment.setInputBarVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setDistanceMode(boolean visible, boolean stepMode) {
    // stepMode picks the step-count unit label over the kilometre one; the label is set even while
    // the strip is hidden.
    distanceLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    ((TextView) distanceLayout.findViewById(R.id.chat_distance_unit)).setText(stepMode ? "步数" : "公里");
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A reused activity handles the new intent's extras like the first one and switches to the
    // conversation they name.
    handleIntent(intent);
  }

  public void setStatusText(String primary, String secondary) {
    // Both text views are looked up on first use and then cached.
    if (primaryView == null) {
      primaryView = (TextView) distanceLayout.findViewById(R.id.chat_distance_primary);
    }
    if (secondaryView == null) {
      secondaryView = (TextView) distanceLayout.findViewById(R.id.chat_distance_secondary);
    }
    // Null or empty text keeps the current value, so one line can change alone:
    // setStatusText(null, "3") updates only the secondary view.
    if (!TextUtils.isEmpty(primary)) {
      primaryView.setText(primary);
    }
    if (!TextUtils.isEmpty(secondary)) {
      secondaryView.setText(secondary);
    }
  }

  private void loadUser(String userId) {
    // The result arrives later, in ConversationFetchCallback.
    ChatManager.getInstance().fetchConversationWithUserId(userId, new ConversationFetchCallback(this));
  }

  @Override
  public void onEvent(ChatEvent event) {
  }

  protected void setupActionBar(String subTitle) {
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      // A null title keeps the current one; the home button is enabled so that AVBaseActivity's up
      // handling acts as back.
      if (subTitle != null) {
        actionBar.setTitle(subTitle);
      }
      actionBar.setDisplayUseLogoEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
    } else {
      LogUtils.log("action bar is null, so no title, please set an ActionBar style for activity");
    }
  }

  protected void setConversation(AVIMConversation conversation) {
    // A null conversation is ignored and leaves the screen as it was.
    if (conversation != null) {
      this.conversation = conversation;
      chatFragment.setConversation(conversation);
      // True for every conversation type other than Single.
      chatFragment.setAdapterLoading(ConversationUtils.typeOfConversation(conversation) != ConversationType.Single);
      setupActionBar(ConversationUtils.titleOfConversation(conversation));
    }
  }

  private void handleIntent(Intent intent) {
    Bundle data = intent.getExtras();
    if (data != null) {
      // When both keys are present the member id wins; with neither key the map lookup below uses
      // the initial value.
      String userId = "";
      if (data.containsKey(Constants.MEMBER_ID)) {
        userId = data.getString(Constants.MEMBER_ID);
        loadUser(userId);
      } else if (data.containsKey(Constants.CONVERSATION_ID)) {
        String conversationId = data.getString(Constants.CONVERSATION_ID);
        setConversation(AVIMClient.getInstance(ChatManager.getInstance().getSelfId()).getConversation(conversationId));
        if (conversation != null) {
          // For a conversation id, the user whose name is shown is the conversation's creator.
          userId = conversation.getCreator();
        }
      }
      // The nickname comes from the app's user map; an id that is not in the map leaves the name
      // view unchanged.
      user = AppManager.getUserMap().get(userId);
      if (user != null) {
        usernameView.setText(user.nick);
      }
    }
  }

  /** The title bar's action closes the chat. */
  static class ChatActionClickListener implements View.OnClickListener {
    private final AVChatActivity activity;

    ChatActionClickListener(AVChatActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      activity.finish();
    }
  }

  /**
   * Keeps the activity as an explicit field and applies the fetched conversation only when no
   * exception came back.
   */
  static class ConversationFetchCallback extends AVIMConversationCreatedCallback {
    private final AVChatActivity activity;

    ConversationFetchCallback(AVChatActivity activity) {
      this.activity = activity;
    }

    @Override
    public void done(AVIMConversation conversation, AVIMException e) {
      if (activity.handleError(e)) {
        activity.setConversation(conversation);
      }
    }
  }
}
