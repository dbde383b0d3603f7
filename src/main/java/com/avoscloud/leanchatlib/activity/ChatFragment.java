/*
 * Shows and sends the messages of one conversation. The host activity calls setConversation, which
 * loads the history into the adapter through MessagesQueryCallback, marks the conversation as
 * entered and tags the input bar with the conversation id. The input bar posts EventBus events
 * that carry that tag. The onEvent handlers compare it with the current conversation before they
 * send text, audio or images, or open the picker or the camera. Outgoing messages are added to the
 * adapter before they are sent, and the send callbacks redraw the list so the shown status follows
 * the result.
 */
package com.avoscloud.leanchatlib.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avoscloud.leanchatlib.ChatConfig;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.controller.ConversationHelper;
import com.avoscloud.leanchatlib.event.AudioInputEvent;
import com.avoscloud.leanchatlib.event.ImageTypeEvent;
import com.avoscloud.leanchatlib.event.InputTextEvent;
import com.avoscloud.leanchatlib.event.MessageEvent;
import com.avoscloud.leanchatlib.event.MessageResendEvent;
import com.avoscloud.leanchatlib.model.MessageAction;
import com.avoscloud.leanchatlib.utils.ConversationStateUtils;
import com.avoscloud.leanchatlib.utils.PathUtils;
import com.avoscloud.leanchatlib.utils.UriPathUtils;

import com.evvotix.yoyo.module.msg.AdapterMultipleItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {
    protected AVIMConversation conversation;
    protected AdapterMultipleItem adapter;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected SwipeRefreshLayout refreshLayout;
    protected InputBottomBar inputBar;
    protected ConversationHelper conversationHelper;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the image sources apart by
     * them.
     */
    private static final int REQUEST_GET_CONTENT = 0;
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    private static final int REQUEST_OPEN_DOCUMENT = 3;
    /**
     * Computed once per fragment, so every capture from this fragment writes to the same file.
     */
    protected String capturePath = PathUtils.getCapturePath();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.chat_recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.chat_refresh_layout);
        // Pull-to-refresh stays off until a conversation is set.
        refreshLayout.setEnabled(false);

        inputBar = (InputBottomBar) view.findViewById(R.id.chat_input_bar);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AdapterMultipleItem();
        recyclerView.setAdapter(adapter);
        // Registered here and unregistered in onDestroyView, so events reach the handlers only
        // while the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    public void setInputBarVisibility(int visibility) {
        inputBar.setVisibility(visibility);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(new ChatRefreshListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before any conversation is set, hence the null check; enter here and
        // leave in onPause bracket the time the fragment is resumed.
        if (null != conversation) {
            ConversationStateUtils.enter(conversation.getConversationId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != conversation) {
            ConversationStateUtils.leave(conversation.getConversationId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void setConversation(AVIMConversation conv) {
        // conv must not be null, since its id is read at once, and onCreateView must have run,
        // since refreshLayout and inputBar are used.
        conversation = conv;
        refreshLayout.setEnabled(true);
        // InputBottomBar puts this tag on every event it posts, and the handlers below compare it
        // with this conversation's id.
        inputBar.setTag(conversation.getConversationId());
        loadMessages();
        // enter is also called here, because onResume may already have run while there was no
        // conversation.
        ConversationStateUtils.enter(conv.getConversationId());
        conversationHelper = new ConversationHelper(conv);
    }

    /**
     * The flag is passed on to the adapter: in a group chat the senders' names show.
     */
    public void setAdapterLoading(boolean isLoading) {
        adapter.setShowAvatar(isLoading);
    }

    private void loadMessages() {
        // The callback replaces the adapter's whole list with the result.
        conversation.queryMessages(new MessagesQueryCallback(this));
    }

    public void onEvent(InputTextEvent event) {
        // Empty text is dropped, and events tagged with another conversation's id are ignored.
        if (conversation != null && null != event && !TextUtils.isEmpty(event.content) &&
                conversation.getConversationId().equals(event.tag)) {
            sendTextMessage(event.content);
        }
    }

    // Own messages and others' are shown only when they belong to this conversation
    public void onEvent(MessageEvent event) {
        if (!ChatConfig.currentClientId.equals(event.message.getFrom())) {
            if (conversation != null && null != event &&
                    conversation.getConversationId().equals(event.conversation.getConversationId())) {
                adapter.addMessage(event.message);
                adapter.notifyDataSetChanged();
                scrollToBottom();
            }
        } else {
            if (conversation != null && null != event &&
                    conversation.getConversationId().equals(event.conversation.getConversationId())) {
                adapter.addMessage(event.message);
                adapter.notifyDataSetChanged();
                scrollToBottom();
            }
        }
    }

    public void onEvent(MessageResendEvent event) {
        // Only a message of this conversation whose status is failed is sent again, as the same
        // object; the list is redrawn now and again when ResendMessageCallback runs.
        if (conversation != null && null != event && null != event.message &&
                conversation.getConversationId().equals(event.message.getConversationId()) &&
                AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed == event.message.getMessageStatus() &&
                conversation.getConversationId().equals(event.message.getConversationId())) {
            conversation.sendMessage(event.message, new ResendMessageCallback(this));
            adapter.notifyDataSetChanged();
        }
    }

    public void onEvent(ImageTypeEvent event) {
        if (conversation != null && null != event &&
                conversation.getConversationId().equals(event.tag)) {
            // Action 1 opens the camera and action 0 opens the image picker; any other value does
            // nothing.
            switch (event.action) {
                case 1:
                    captureImage();
                    break;
                case 0:
                    pickImage();
                    break;
            }
        }
    }

    public void onEvent(AudioInputEvent event) {
        if (conversation != null && null != event && !TextUtils.isEmpty(event.content) &&
                conversation.getConversationId().equals(event.tag)) {
            sendAudioMessage(event.content);
        }
    }

    public void pickImage() {
        // Before KitKat the picker uses ACTION_GET_CONTENT inside a chooser; from KitKat on it
        // uses ACTION_OPEN_DOCUMENT, whose result lets onActivityResult take a persistable grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_image)),
                    REQUEST_GET_CONTENT);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_OPEN_DOCUMENT);
        }
    }

    public void captureImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full image to capturePath instead of
        // returning it in the intent, which is why the capture result reads that path.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        // When no app handles the capture intent, nothing starts.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    final void scrollToBottom() {
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    /**
     * As in AVBaseActivity, true means no exception; an exception is printed and its message is
     * shown as a toast.
     */
    protected boolean handleError(Exception e) {
        if (e != null) {
            e.printStackTrace();
            showToast(e.getMessage());
            return false;
        } else {
            return true;
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GET_CONTENT:
                case REQUEST_OPEN_DOCUMENT:
                    if (intent == null) {
                        showToast("return intent is null");
                        return;
                    }
                    Uri uri = null;
                    if (requestCode == REQUEST_GET_CONTENT) {
                        uri = intent.getData();
                    } else {
                        uri = intent.getData();
                        // Only the read and write grant bits of the result flags are kept, since
                        // takePersistableUriPermission accepts just those; the grant keeps the URI
                        // readable after this result.
                        int takeFlags = intent.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getActivity().getContentResolver().takePersistableUriPermission(uri,
                                takeFlags);
                    }
                    // The content URI is turned into a file path, because the image message is
                    // built from a path.
                    String localSelectPath = UriPathUtils.getPath(getActivity(), uri);
                    inputBar.hideExtraPanel();
                    sendImageMessage(localSelectPath);
                    break;
                case REQUEST_IMAGE_CAPTURE:
                    inputBar.hideExtraPanel();
                    sendImageMessage(capturePath);
                    break;
            }
        }
    }

    private void sendTextMessage(String content) {
        AVIMMessage message = new AVIMMessage();
        // Text goes out as a plain AVIMMessage whose content is the JSON built below, not as a
        // typed text message.
        message.setContent(buildTextMessageJson(content, MessageAction.msg));
        sendMessage(message);
    }

    private void sendImageMessage(String imagePath) {
        try {
            AVIMImageMessage imageMessage = new AVIMImageMessage(imagePath);
            sendTypedMessage(imageMessage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendAudioMessage(String path) {
        try {
            AVIMAudioMessage audioMessage = new AVIMAudioMessage(path);
            sendTypedMessage(audioMessage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendTypedMessage(AVIMTypedMessage message) {
        // The message is shown before the send completes; the callback only redraws, so the result
        // shows when the send finishes.
        adapter.addMessage(message);
        adapter.notifyDataSetChanged();
        scrollToBottom();
        conversation.sendMessage(message, new TypedMessageSendCallback(this));
    }

    public void sendMessage(AVIMMessage message) {
        adapter.addMessage(message);
        adapter.notifyDataSetChanged();
        scrollToBottom();
        conversation.sendMessage(message, new MessageSendCallback(this));
    }

    /**
     * For content "hi" in conversation c1 created by u1, this gives
     * {"type":"text","text":"hi","attr":{"roomId":"c1","IMID":"u1","action":...}}, with action
     * taken from the type's toString. A JSONException leaves out the fields not yet put.
     */
    private String buildTextMessageJson(String content, MessageAction type) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "text");
            json.put("text", content);
            JSONObject attr = new JSONObject();
            attr.put("roomId", conversation.getConversationId());
            attr.put("IMID", conversation.getCreator());
            attr.put("action", type.toString());
            json.put("attr", attr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static class ChatRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        private final ChatFragment fragment;

        ChatRefreshListener(ChatFragment fragment) {
            this.fragment = fragment;
        }

        /** The whole conversation is loaded at once, so there is nothing older to fetch. */
        @Override
        public void onRefresh() {
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    static class MessagesQueryCallback extends AVIMMessagesQueryCallback {
        private final ChatFragment fragment;

        MessagesQueryCallback(ChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void done(List<AVIMMessage> messages, AVIMException e) {
            // On success the adapter's list is replaced rather than added to, and the view jumps
            // to the last item.
            if (fragment.handleError(e)) {
                fragment.adapter.setMessages(messages);
                fragment.adapter.notifyDataSetChanged();
                fragment.scrollToBottom();
            }
        }
    }

    /** Redraws the list with the message's new status. */
    static class ResendMessageCallback extends AVIMConversationCallback {
        private final ChatFragment fragment;

        ResendMessageCallback(ChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void done(AVIMException e) {
            // Redraws whether or not the send failed, so a failed status shows too; an error also
            // brings a toast.
            fragment.adapter.notifyDataSetChanged();
            fragment.handleError(e);
        }
    }

    static class TypedMessageSendCallback extends AVIMConversationCallback {
        private final ChatFragment fragment;

        TypedMessageSendCallback(ChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void done(AVIMException e) {
            // Same handling as for a resend: redraw first, then print the error and show a toast.
            fragment.adapter.notifyDataSetChanged();
            fragment.handleError(e);
        }
    }

    static class MessageSendCallback extends AVIMConversationCallback {
        private final ChatFragment fragment;

        MessageSendCallback(ChatFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void done(AVIMException e) {
            // Text messages finish the same way as typed ones.
            fragment.adapter.notifyDataSetChanged();
            fragment.handleError(e);
        }
    }
}
