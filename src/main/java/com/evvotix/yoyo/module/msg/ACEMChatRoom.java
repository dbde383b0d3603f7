/*
 * Lists one Hyphenate conversation and sends text into it. onCreate reads the extras and wires the
 * list and the send button, and the screen only listens for incoming messages between onResume and
 * onPause. Each incoming message, each send and each resume leads to refresh, which rebuilds the
 * list from the SDK's stored conversation, marks it read and scrolls to the end. Outgoing messages
 * carry an "ext_uinfo" attribute, and the adapter reads "from_nick" from that same attribute on
 * received messages to label their sender.
 */
package com.evvotix.yoyo.module.msg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat room over Hyphenate: the extra "userId" is the other user, or the group when
 * "chatType" is 2 (1 is one-to-one); "chatName" and "chatAvatar" describe the other side. It
 * lists the conversation's messages, marks them read while it is shown and sends typed text.
 */
public class ACEMChatRoom extends BaseACCompat {

    /**
     * Serves both as the conversation id for getConversation and as the recipient set by setTo.
     */
    private String chatId;
    /**
     * Defaults to 1 when the extra is absent; only 2 changes how sendText builds a message.
     */
    private int chatType;
    private String chatName;
    private String chatAvatar;
    private ListView listView;
    private EditText inputView;
    private MessageAdapter adapter;

    /**
     * Only onMessageReceived acts. It hands refresh to the main thread with runOnUiThread because
     * refresh touches the adapter and the ListView. A message from any conversation triggers a
     * reload of this one.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }

        // Commands, read and delivery acks and message changes are ignored, so none of them
        // redraws the list.
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_em_chat_room);
        chatId = getIntent().getStringExtra("userId");
        chatType = getIntent().getIntExtra("chatType", 1);
        chatName = getIntent().getStringExtra("chatName");
        chatAvatar = getIntent().getStringExtra("chatAvatar");
        // The title falls back to the raw id when chatName is null or empty.
        setTitle(TextUtils.isEmpty(chatName) ? chatId : chatName);

        listView = (ListView) findViewById(R.id.em_chat_list);
        inputView = (EditText) findViewById(R.id.em_chat_input);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.em_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(inputView.getText().toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh after registering picks up messages that arrived while the screen was paused
        // and had no listener.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops receive callbacks from reaching a paused
        // screen.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onPause();
    }

    /** Shows the conversation's messages and marks them read. */
    void refresh() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        // The list is rebuilt from scratch each time. A null conversation leaves it empty.
        adapter.clear();
        if (conversation != null) {
            adapter.addAll(conversation.getAllMessages());
            // Runs on every refresh, so messages that arrive while the screen is shown count as
            // read at once.
            conversation.markAllMessagesAsRead();
        }
        listView.setSelection(adapter.getCount() - 1);
    }

    /** Empty text sends nothing. */
    void sendText(String text) {
        // Whitespace-only input is dropped, but non-blank text is sent untrimmed, leading and
        // trailing spaces included.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setTo(chatId);
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // Built from chatAvatar and chatName. Receivers read "from_nick" out of this attribute in
        // getView.
        message.setAttribute("ext_uinfo", ChatExtUtil.buildVisitorExt(chatAvatar, chatName));
        EMClient.getInstance().chatManager().sendMessage(message);
        // The input is cleared only after sendMessage, and refresh reloads the conversation so the
        // list reflects the send.
        inputView.setText("");
        refresh();
    }

    /** One row a message: received ones on the left with the sender's nick, sent ones on the right. */
    private class MessageAdapter extends ArrayAdapter<EMMessage> {

        /**
         * The resource id is 0 because getView builds its own TextView and never inflates one.
         */
        MessageAdapter() {
            super(ACEMChatRoom.this, 0, new ArrayList<EMMessage>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row only when it is a TextView.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            EMMessage message = getItem(position);
            boolean received = message.direct() == EMMessage.Direct.RECEIVE;
            // Non-text bodies show EaseCommonUtils' digest instead of their content.
            String text = message.getBody() instanceof EMTextMessageBody
                    ? ((EMTextMessageBody) message.getBody()).getMessage()
                    : EaseCommonUtils.getMessageDigest(message, getContext());
            if (received) {
                String nick = "";
                // A missing attribute defaults to "{}" and malformed JSON is caught, so both give
                // an empty nick, which falls back to the sender id. For example,
                // {"from_nick":"Ann"} with "hi" shows "Ann: hi"; without a nick it shows the
                // sender id, then ": hi".
                try {
                    nick = new JSONObject(message.getStringAttribute("ext_uinfo", "{}")).optString("from_nick");
                } catch (org.json.JSONException e) {
                    nick = "";
                }
                text = (TextUtils.isEmpty(nick) ? message.getFrom() : nick) + ": " + text;
            }
            view.setGravity(received ? Gravity.START : Gravity.END);
            view.setText(text);
            return view;
        }
    }
}
