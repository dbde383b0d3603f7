package com.evvotix.yoyo.module.msg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.module.msg.contact.ACContact;
import com.evvotix.yoyo.module.msg.msgnoti.ACMsgNotification;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 页面得到的消息页面布局
 */
public class FRMsg extends BaseFRCompat implements MsgListFragment {

    //************************************ 属性 *******************************************
    /**
     * 环信消息聊天列表界面fragment
     */
    EaseConversationListFragment conversationFragment = null;

    //************************************ Fragment生命周期 ********************************

    /**
     * fragment创建时调用
     * 调用栈在onAttach和onActivityCreated之间
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout_ attributes from XML are not applied.
        View view = inflater.inflate(R.layout.fr_msg, null);
        return view;
    }

    /**
     * 在onCreateView创建完View之后回调, 如有必要, 再进行其它的布局设置
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 加载聊天列表fragment
        conversationFragment = new EaseConversationListFragment();
        // The conversation list is a child fragment in R.id.container. onStart and
        // updateUnreadCount use the instance created here.
        getChildFragmentManager().beginTransaction().add(R.id.container, conversationFragment).commit();

        // 列表元素点击事件
        conversationFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {

                // 聊天界面跳转
                Intent chatIntent = new Intent(getActivity(), ACEMChatRoom.class);
                chatIntent.putExtra("userId", conversation.getUserName());
                // chatType is 2 for group chats and 1 for every other conversation type.
                if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                    chatIntent.putExtra("chatType", 2);
                } else {
                    chatIntent.putExtra("chatType", 1);
                }
                // Name and avatar come from the last message. With no last message, neither
                // chatName nor chatAvatar is set.
                putChatExtras(chatIntent, conversation.getLastMessage());
                startActivity(chatIntent);
            }

            @Override
            public boolean onListItemLongClick(EMConversation conversation) {

                // 长按弹出菜单（删除聊天列表条目）

                return showConversationMenu(conversation);
            }
        });

        // 跳转到添加好友界面
        view.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FRMsg.this.getActivity(), ACContact.class));
            }
        });
    }

    /**
     * 初始化聊天记录的头布局（消息系统通知）
     */
    @Override
    public void onStart() {
        super.onStart();

        // 加载头部布局
        conversationFragment.getHeadView().findViewById(R.id.msg_notify_circle);
        // Set in onStart, which runs after onViewCreated has created conversationFragment, and set
        // again each time the fragment starts.
        conversationFragment.getHeadView().findViewById(R.id.msg_nofity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ACMsgNotification.class);
                startActivity(intent);
            }
        });
        updateUnreadCount();
    }

    /**
     * Returns true unless isReadBadge holds today's day of month. Example: stored 12
     * and today 15 gives true; stored 15 and today 15 gives false; no stored value (-1) gives
     * true.
     */
    public boolean shouldShowBadge() {

        boolean canShow = false;

        SharedPreferences pref = getPrefs();
        if (pref == null) {
            canShow = false;
        } else {
            // 移动到下一天才显示徽章
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // 上次阅读徽章位于当天，不再显示徽章
            int lastRead = pref.getInt("isReadBadge", -1);
            if (lastRead != -1 && lastRead == day) {
                canShow = false;
            } else {
                canShow = true;
            }
        }

        return canShow;
    }

    /**
     * 总是可以拿到共享偏好设置
     *
     * @return -
     */
    public SharedPreferences getPrefs() {
        return GlobalApplication.getInstance2().getSharedPreferences("slim", Context.MODE_PRIVATE);
    }

    /**
     * 记录已读到的日期
     */
    public void markBadgeRead() {

        SharedPreferences pref = getPrefs();
        if (pref != null) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // Stores only the day of month, the value shouldShowBadge compares against. commit
            // writes synchronously.
            pref.edit().putInt("isReadBadge", day).commit();
        }
    }

    /**
     * 获取当前访客的heroId
     *
     * @return -
     */
    public String getHeroId() {
        SharedPreferences pref = getPrefs();
        // Returns an empty string when no hero_id is stored.
        return pref.getString("hero_id", "");
    }

    public int getResetFlag() {
        SharedPreferences pref = getPrefs();
        // Defaults to 1 when no reset value is stored.
        return pref.getInt("reset", 1);
    }

    public void putChatExtras(Intent intent, EMMessage message) {

        if (message == null || intent == null) {
            return;
        }
        // For received messages the peer is the sender (from_ fields). For sent ones it is the
        // receiver (to_ fields).
        String ext = message.getStringAttribute("ext_uinfo", "");
        String chatName = "";
        String chatAvatar = "";

        try {
            // An empty or unparsable ext throws here, and both extras are then set as empty
            // strings.
            JSONObject object = new JSONObject(ext);
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                // 接收的消息
                chatAvatar = object.optString("from_avatar", "");
                chatName = object.optString("from_nick", "");
            } else {
                // 发送的消息
                chatAvatar = object.optString("to_avatar", "");
                chatName = object.optString("to_nick", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    //************************************ 其它方法 ****************************************

    public boolean showConversationMenu(final EMConversation conversation) {

        String[] items = null;
        String chatName = conversation.getUserName();
        // The conversation named 11111 offers only mark-as-read, with no delete entry.
        if (chatName.equals("11111")) {
            items = new String[]{
                    "标记为已读"
            };
        } else {
            items = new String[]{
                    "标记为已读",
                    "删除"
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 is always mark-as-read. Any other index is delete, which exists only in
                // the two-item menu.
                if (0 == i) {
                    markConversationRead(conversation);
                } else {
                    deleteConversation(conversation);
                }
            }
        });
        builder.create().show();
        return true;
    }

    public void deleteConversation(EMConversation conversation) {

        if (null == conversation || null == conversationFragment) {
            return;
        }

        // true asks the chat SDK to delete the stored messages along with the conversation.
        EMClient.getInstance().chatManager().deleteConversation(conversation.getUserName(), true);
        conversationFragment.refresh();

    }

    /**
     * 标记会话列表为已读
     *
     * @param conversation conversation
     */
    public void markConversationRead(EMConversation conversation) {
        if (null == conversation || null == conversationFragment) {
            return;
        }

        conversation.markAllMessagesAsRead();
        conversationFragment.refresh();

    }

    //************************************ MsgListFragment实现 ****************************************

    /**
     * 更新消息系统通知的未读数量
     */
    public void updateUnreadCount() {
        if (conversationFragment == null) {
            return;
        }
        View headView = conversationFragment.getHeadView();
        TextView tvNumber = (TextView) headView.findViewById(R.id.msg_notify_count);
        if (tvNumber == null) {
            return;
        }
        // msgCount is stored as a string. A value of 0 or less hides the count.
        int unreadCount = Integer.parseInt(AppState.getSettingsStore().getShared("msgCount", "0"));
        if (unreadCount > 0) {
            tvNumber.setVisibility(View.VISIBLE);
            tvNumber.setText("" + unreadCount);
        } else {
            tvNumber.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnreadChanged() {
        updateUnreadCount();
    }

    @Override
    public void refreshList() {
        // The header count is updated first, then the conversation list is refreshed.
        updateUnreadCount();
        if (conversationFragment != null) {
            conversationFragment.refresh();
        }
    }
}
