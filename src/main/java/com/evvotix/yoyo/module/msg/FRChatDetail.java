/*
 * Shows one chat conversation in a list and sends text, image and voice messages through the
 * AVIMConversation that setConversation installs. onCreateView builds the views and subscribes to
 * EventBus, and onDestroyView unsubscribes. setConversation must run after the views exist: it
 * derives peerId, loads history and clears unread counts. Input-bar actions arrive as EventBus
 * onEvent calls, which build JSON or image messages; each message is appended to the shared
 * adapter before conversation.sendMessage runs. Gallery and camera picks return through
 * onActivityResult, and incoming messages append to the same list.
 */
package com.evvotix.yoyo.module.msg;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avoscloud.leanchatlib.activity.InputBottomBar;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ConversationHelper;
import com.avoscloud.leanchatlib.controller.ConversationUtils;
import com.avoscloud.leanchatlib.event.AudioInputEvent;
import com.avoscloud.leanchatlib.event.ImageTypeEvent;
import com.avoscloud.leanchatlib.event.InputTextEvent;
import com.avoscloud.leanchatlib.event.MessageEvent;
import com.avoscloud.leanchatlib.event.MessageItemChangedEvent;
import com.avoscloud.leanchatlib.event.MessageResendEvent;
import com.avoscloud.leanchatlib.model.ConversationItem;
import com.avoscloud.leanchatlib.model.MessageAction;
import com.avoscloud.leanchatlib.model.MessageType;
import com.avoscloud.leanchatlib.utils.ConversationStateUtils;
import com.avoscloud.leanchatlib.utils.PathUtils;
import com.avoscloud.leanchatlib.utils.UriPathUtils;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppManager;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.notify.ChatNotifier;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.ImageCompressor;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastUtil;
import com.zhy.autolayout.AutoRelativeLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话详情
 */

public class FRChatDetail extends Fragment {
    /**
     * Log tag passed to every Logger.error call in this class.
     */
    private static final String TAG = "FRChatDetail";

    /**
     * Request codes for startActivityForResult; onActivityResult handles REQUEST_PICK_IMAGE and
     * REQUEST_OPEN_DOCUMENT in one branch.
     */
    private static final int REQUEST_PICK_IMAGE = 0;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_OPEN_DOCUMENT = 3;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected AdapterMultipleItem adapter;
    protected SwipeRefreshLayout refreshLayout;
    protected InputBottomBar inputBar;
    protected ChatNotifier chatNotifier;
    protected AVIMConversation conversation;
    protected ConversationHelper conversationController;
    protected LayoutInflater inflater;
    protected AutoRelativeLayout rootLayout;

    /**
     * Resolved once, when the fragment instance is created, so every photo taken through takePhoto
     * is written to and then sent from this same path.
     */
    protected String cameraImagePath = PathUtils.getCapturePath();

    /**
     * Set by setConversation from the conversation's other member; loadMessages,
     * markConversationRead and onEvent(MessageEvent) read it.
     */
    protected String peerId;

    /**
     * Pull-to-refresh stays disabled until setConversation enables it. The EventBus registration
     * here is paired with the unregister in onDestroyView, so events stop arriving once the view
     * is gone.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fr_chat, container, false);
        rootLayout = (AutoRelativeLayout) view.findViewById(R.id.fr_chat_root);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_chat_rv_chat);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_chat_srl_pullrefresh);
        refreshLayout.setEnabled(false);
        inputBar = (InputBottomBar) view.findViewById(R.id.fragment_chat_inputbottombar);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AdapterMultipleItem();
        recyclerView.setAdapter(adapter);
        EventBus.getDefault().register(this);
        chatNotifier = new ChatNotifier(getActivity().getApplicationContext());
        return view;
    }

    /**
     * Works only after onCreateView has assigned inputBar.
     */
    public void setInputBarVisibility(int visibility) {
        inputBar.setVisibility(visibility);
    }

    /**
     * Does nothing until onCreateView has set inflater and rootLayout. The inflated bar gets a
     * full-width layout 48dp high, pinned to the bottom of the root layout.
     */
    public void addBottomShortcut() {
        if (inflater != null && rootLayout != null) {
            View bottom = inflater.inflate(R.layout.f_ac_chat_bottom_xiaomishu, null, false);
            bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            AutoRelativeLayout.LayoutParams lp = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(48.0F));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rootLayout.addView(bottom, lp);
        }
    }

    /**
     * Refreshing only stops the spinner at once; no messages are loaded by a pull.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Pairs with onPause so the conversation counts as entered only while the fragment is resumed.
     * setConversation also calls enter, for a conversation set while already resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (conversation != null) {
            ConversationStateUtils.enter(conversation.getConversationId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (conversation != null) {
            ConversationStateUtils.leave(conversation.getConversationId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Needs a non-null conv and a created view, because it touches refreshLayout and inputBar.
     * peerId must be assigned before loadMessages, which reads it. The inputBar tag is what the
     * text and image event handlers compare with the conversation id.
     */
    public void setConversation(AVIMConversation conv) {
        conversation = conv;
        peerId = ConversationUtils.otherIdOfConversation(conversation);
        refreshLayout.setEnabled(true);
        inputBar.setTag(conv.getConversationId());
        loadMessages();
        ConversationStateUtils.enter(conversation.getConversationId());
        conversationController = new ConversationHelper(conversation);
    }

    public void setLoadingEnabled(boolean enabled) {
        adapter.setShowAvatar(enabled);
    }

    /**
     * Without a network, only the "10000" peer gets content, and that comes from AppManager's
     * stored list; any other peer gets a toast and the list is left as it was. Online, the
     * conversation's message history is queried, and on success it replaces the adapter contents,
     * scrolls to the end and clears unread state.
     */
    private void loadMessages() {
        boolean fileHelper = "10000".equals(peerId);
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            // offline: only the "10000" account can be shown, from the locally kept messages
            if (fileHelper) {

                adapter.setMessages(AppManager.getHelperMessages());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                scrollToBottom();
                markConversationRead(peerId);
            } else {
                ToastUtil.show(R.string.net_offline);
            }
        } else {
            conversation.queryMessages(new AVIMMessagesQueryCallback() {
                @Override
                public void done(List<AVIMMessage> messages, AVIMException e) {
                    if (filterException(e)) {
                        // Runs only when filterException saw no error; on failure the list keeps
                        // its previous contents.
                        adapter.setMessages(messages);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        scrollToBottom();
                        markConversationRead(peerId);
                    }
                }
            });
        }

    }


    /**
     * An empty or null userID does nothing. For "10000", local msgbox rows of the current user
     * from that sender move from status "0" to "1". Then the unread count is cleared for this
     * fragment's conversation, and the first cached ConversationItem whose other member equals
     * userID is zeroed. A local broadcast follows so that listeners can redraw the unread dot.
     */
    private void markConversationRead(final String userID) {
        if (!TextUtils.isEmpty(userID)) {
            if ("10000".equals(userID)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("status", "1");
                String selection = "uid=? and from_imid=? and status=?";
                String[] selectargs = new String[]{AppConfig2.getUserId(), userID, "0"};
                AppManager.getDatabase().update("msgbox", contentValues, selection, selectargs);
            }
            // Uses this fragment's conversation, not userID, so conversation must already be set.
            ChatManager.getInstance().clearUnread(conversation.getConversationId());
            // Locks the shared list so the loop does not run while another holder of the same lock
            // changes it.
            synchronized (AppManager.getConversationItems()) {
                for (ConversationItem item : AppManager.getConversationItems()) {
                    if (userID.equals(ConversationUtils.otherIdOfConversation(item.getConversation()))) {
                        item.setUnreadCount(0);
                        break;
                    }
                }
            }
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.evvotix.yoyo.user.change.MESSAGEREDDOT "));
        }
    }

    /**
     * Text is sent only when it is non-empty and the event's tag matches this conversation's id.
     */
    public void onEvent(InputTextEvent event) {
        if (conversation != null && event != null
                && !TextUtils.isEmpty(event.content) && conversation.getConversationId().equals(event.tag)) {
            sendTextMessage(event.content);
        }
    }

    private MessageEvent checkFrom(MessageEvent content) {
        content.message.getFrom();
        return null;
    }

    /**
     * A message from "10000" is appended whenever any conversation is set, with no conversation-id
     * check. Messages from other senders are appended only when their conversation id matches this
     * one. markConversationRead runs for every event, matched or not.
     */
    public void onEvent(MessageEvent content) {

        if (!"10000".equals(content.message.getFrom())) {
            if (conversation != null && content != null
                    && conversation.getConversationId().equals(content.conversation.getConversationId())) {
                adapter.addMessage(content.message);
                adapter.notifyDataSetChanged();
                chatNotifier.notifyChatEvent();
                scrollToBottom();
            }
        } else {
            if (conversation != null && content != null) {
                adapter.addMessage(content.message);
                adapter.notifyDataSetChanged();
                chatNotifier.notifyChatEvent();
                scrollToBottom();
            }

        }
        markConversationRead(peerId);
    }

    /**
     * Resends only a message of this conversation whose status is failed. The list is redrawn
     * right away, before the send completes, and the send callback only logs an error.
     */
    public void onEvent(MessageResendEvent event) {
        if (conversation != null && event != null && event.message != null
                && conversation.getConversationId().equals(event.message.getConversationId())
                && AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed == event.message.getMessageStatus()) {
            if (conversation.getConversationId().equals(event.message.getConversationId())) {
                conversation.sendMessage(event.message, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        filterException(e);
                    }
                });
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The action selects the source: 0 picks from the gallery, 1 takes a photo, and any other value does
     * nothing. The notifier fires for every matching event.
     */
    public void onEvent(ImageTypeEvent event) {
        if (conversation != null && event != null
                && conversation.getConversationId().equals(event.tag)) {
            switch (event.action) {
                case 0:
                    pickImage();
                    break;
                case 1:
                    takePhoto();
                    break;
                default:
                    break;
            }
            chatNotifier.notifyChatEvent();
        }
    }

    /**
     * The network check comes first, so the offline toast appears even with no conversation set.
     * This handler compares no tag; any non-empty recording path with a set conversation is
     * uploaded and sent.
     */
    public void onEvent(AudioInputEvent event) {
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            ToastUtil.showText(getActivity().getApplicationContext(), "您的网络原因导致发送语音失败,请重试");
            return;
        }
        if (conversation != null && event != null
                && !TextUtils.isEmpty(event.content)) {
            chatNotifier.notifyChatEvent();
            sendVoiceMessage(event.content, event.duration);
        }
    }

    /**
     * event.message is used as the adapter position of the item to redraw.
     */
    public void onEvent(MessageItemChangedEvent event) {
        adapter.notifyItemChanged(event.position);
    }

    /**
     * Before KitKat, an ACTION_GET_CONTENT chooser returns REQUEST_PICK_IMAGE. From KitKat on,
     * ACTION_OPEN_DOCUMENT returns REQUEST_OPEN_DOCUMENT, whose result onActivityResult also
     * persists a URI permission for.
     */
    public void pickImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,
                    getResources().getString(R.string.chat_activity_select_picture)),
                    REQUEST_PICK_IMAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_OPEN_DOCUMENT);
        }
    }

    /**
     * The camera app writes the full image to cameraImagePath via EXTRA_OUTPUT. If no activity can
     * handle the intent, nothing starts and no message is shown.
     */
    public void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(new File(cameraImagePath)));
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        }
    }

    /**
     * Scrolls to the last item with zero offset from the list's top edge; for example, with 5
     * items it targets position 4.
     */
    final void scrollToBottom() {
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    /**
     * Returns true when e is null, so callers continue only on success; otherwise it logs the
     * message and returns false.
     */
    protected boolean filterException(Exception e) {
        if (e != null) {
            Logger.error(TAG, e.getMessage());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled picker, are ignored. Both picker branches
     * close the input bar's extra panel before sending.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                case REQUEST_OPEN_DOCUMENT:
                    if (data != null) {
                        android.net.Uri uri = null;
                        if (requestCode == REQUEST_PICK_IMAGE) {
                            uri = data.getData();
                        } else {
                            uri = data.getData();
                            int takeFlags = data.getFlags();
                            // Keeps only the read and write grant bits of the returned flags; for
                            // example, a read grant mixed with other flags leaves just
                            // FLAG_GRANT_READ_URI_PERMISSION for takePersistableUriPermission.
                            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                        }
                        // Turns the content URI into a file path, because the image message is
                        // built from a path.
                        String localPath = UriPathUtils.getPath(getActivity(), uri);
                        inputBar.hideExtraPanel();
                        sendImageMessage(localPath);
                    }
                    break;
                // Ignores data, since the camera writes to the EXTRA_OUTPUT file and the path is
                // already known.
                case REQUEST_CAMERA:
                    inputBar.hideExtraPanel();
                    sendImageMessage(cameraImagePath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Text goes out as a plain AVIMMessage whose content is the JSON from buildTextJson.
     */
    private void sendTextMessage(String text) {
        AVIMMessage message = new AVIMMessage();
        message.setContent(buildTextJson(text));
        sendMessage(message);
    }

    /**
     * If the image message cannot be built from the path, the IOException is only logged; nothing
     * is added to the list or sent.
     */
    private void sendImageMessage(String imagePath) {
        try {
            AVIMImageMessage message = new AVIMImageMessage(imagePath);
            addAndSendMessage(message);
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * The voice file is first uploaded through ImageCompressor. The message is filled and sent
     * only in onSuccess, with the returned URL, so the list shows nothing until the upload
     * finishes. A failed upload only shows a toast.
     */
    private void sendVoiceMessage(final String filepath, final int time) {
        final AVIMMessage message = new AVIMMessage();

        ArrayList<String> paths = new ArrayList<>();
        paths.add(filepath);
        ImageCompressor compressor = new ImageCompressor();
        compressor.upload(getActivity(), paths, new ImageCompressor.CompressListener() {
            @Override
            public void onSuccess(String url) {
                String content = buildAudioJson(url, filepath, time);
                message.setContent(content);
                sendMessage(message);
            }

            @Override
            public void onFail() {
                ToastUtil.showText(getActivity(), "上传文件失败");
            }
        });
    }

    /**
     * Shows the message in the list before sending; the send callback ignores any error.
     */
    public void addAndSendMessage(AVIMTypedMessage message) {
        adapter.addMessage(message);
        adapter.notifyDataSetChanged();
        scrollToBottom();
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
            }
        });
    }

    /**
     * The message is shown in the list before the send, as addAndSendMessage does. Send errors
     * are shown as a toast with the exception message.
     */
    public void sendMessage(AVIMMessage message) {
        adapter.addMessage(message);
        adapter.notifyDataSetChanged();
        scrollToBottom();
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e != null) {
                    ToastUtil.showText(getActivity(), e.getMessage());
                }
            }
        });
    }

    /**
     * Builds {"type": text, "text": the input, "attr": {"roomId": the conversation id, "IMID": the
     * conversation creator, "action": msg}}. If a put throws, the error is logged and the fields
     * put so far are still returned.
     */
    private String buildTextJson(final String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", MessageType.text.toString());
            json.put("text", text);
            JSONObject attrs = new JSONObject();
            attrs.put("roomId", conversation.getConversationId());
            attrs.put("IMID", conversation.getCreator());
            attrs.put("action", MessageAction.msg.toString());
            json.put("attr", attrs);
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
        return json.toString();
    }

    /**
     * Same attr block as buildTextJson, plus the uploaded url, an empty text, the local file path
     * and the duration under metaData. For example, a 7-unit recording yields
     * "metaData":{"duration":7}.
     */
    final String buildAudioJson(final String url, final String filepath, int duration) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", MessageType.audio.toString());
            json.put("text", "");
            json.put("url", url);
            JSONObject metaData = new JSONObject();
            metaData.put("duration", duration);
            json.put("metaData", metaData);
            json.put("local", filepath);
            JSONObject attrs = new JSONObject();
            attrs.put("roomId", conversation.getConversationId());
            attrs.put("IMID", conversation.getCreator());
            attrs.put("action", MessageAction.msg.toString());
            json.put("attr", attrs);
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
        return json.toString();
    }
}
