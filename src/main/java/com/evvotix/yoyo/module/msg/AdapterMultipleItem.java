/*
 * RecyclerView adapter for a chat's message list. It keeps its own list of AVIMMessage objects and
 * picks a view type for each message from its JSON content and sender. It then builds the matching
 * holder, and on bind shows a time label at the start and after gaps of more than three minutes.
 * None of the list-changing methods notify the RecyclerView, so callers must do that after each
 * change.
 */
package com.evvotix.yoyo.module.msg;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.controller.MessageHelper;
import com.avoscloud.leanchatlib.model.MessageAction;
import com.evvotix.yoyo.module.msg.viewholder.AVCommonViewHolder;
import com.evvotix.yoyo.module.msg.viewholder.ChatItemAudioHolder;
import com.evvotix.yoyo.module.msg.viewholder.ChatItemHolder;
import com.evvotix.yoyo.module.msg.viewholder.ChatItemImageHolder;
import com.evvotix.yoyo.module.msg.viewholder.ChatItemLocationHolder;
import com.evvotix.yoyo.module.msg.viewholder.ChatItemTextHolder;
import com.evvotix.yoyo.module.msg.viewholder.ChatItemTextYoyoXiaomiHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * 聊天详情
 */
public class AdapterMultipleItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 3 * 60 * 1000 = 180000 ms; needsTimeLabel compares with a strict >, so a gap of exactly
     * 180000 gets no label.
     */
    private static final long TIME_GAP_MILLIS = 3 * 60 * 1000;
    private static PrettyTime prettyTime = new PrettyTime();
    /**
     * The codes in use are 101 to 105 and 201 to 204; the 100 and 200 bases are never returned
     * themselves, and there is no left system type, so a system text from the user shares 201 with
     * ordinary texts.
     */
    private final int TYPE_RIGHT_BASE = 100;
    private final int TYPE_RIGHT_TEXT = TYPE_RIGHT_BASE + 1;
    private final int TYPE_RIGHT_IMAGE = TYPE_RIGHT_BASE + 2;
    private final int TYPE_RIGHT_AUDIO = TYPE_RIGHT_BASE + 3;
    private final int TYPE_RIGHT_LOCATION = TYPE_RIGHT_BASE + 4;
    private final int TYPE_RIGHT_SYSTEM = TYPE_RIGHT_BASE + 5;
    private final int TYPE_LEFT_BASE = 200;
    private final int TYPE_LEFT_TEXT = TYPE_LEFT_BASE + 1;
    private final int TYPE_LEFT_IMAGE = TYPE_LEFT_BASE + 2;
    private final int TYPE_LEFT_AUDIO = TYPE_LEFT_BASE + 3;
    private final int TYPE_LEFT_LOCATION = TYPE_LEFT_BASE + 4;
    /**
     * Drives setNameVisible on every bound chat holder; changing it affects only holders bound
     * afterwards.
     */
    private boolean showAvatar = true;
    private List<AVIMMessage> messages;

    public AdapterMultipleItem() {
        super();
        messages = new ArrayList<>();
    }

    /**
     * Copies the entries into the adapter's own list; null just empties it.
     */
    public void setMessages(List<AVIMMessage> messageList) {
        messages.clear();
        if (null != messageList) {
            messages.addAll(messageList);
        }
    }

    /**
     * Inserts at the front and keeps the given order; existing positions shift by the size of the
     * new list, and the old first item may lose its time label once it has a predecessor.
     */
    public void prependMessages(List<AVIMMessage> messageList) {
        messages.addAll(0, messageList);
    }

    public void addMessage(AVIMMessage message) {
        // A null message is stored as a null entry, which getItemViewType maps to 8888.
        messages.addAll(Arrays.asList(message));
    }

    /**
     * 第一条
     */
    public AVIMMessage getFirstMessage() {
        // Returns null on an empty list; messages itself is set in the constructor and never
        // reassigned.
        if (null != messages && messages.size() > 0) {
            return messages.get(0);
        } else {
            return null;
        }
    }

    /**
     * Each holder gets the parent's context; the boolean picks the side, true for the TYPE_RIGHT_*
     * types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatItemHolder viewHolder;
        switch (viewType) {
            case TYPE_RIGHT_TEXT:
                viewHolder = new ChatItemTextHolder(parent.getContext(), parent, true);
                break;
            case TYPE_RIGHT_IMAGE:
                viewHolder = new ChatItemImageHolder(parent.getContext(), parent, true);
                break;
            case TYPE_RIGHT_AUDIO:
                viewHolder = new ChatItemAudioHolder(parent.getContext(), parent, true);
                break;
            case TYPE_RIGHT_LOCATION:
                viewHolder = new ChatItemLocationHolder(parent.getContext(), parent, true);
                break;
            case TYPE_RIGHT_SYSTEM:
                viewHolder = new ChatItemTextYoyoXiaomiHolder(parent.getContext(), parent, true);
                break;
            case TYPE_LEFT_TEXT:
                viewHolder = new ChatItemTextHolder(parent.getContext(), parent, false);
                break;
            case TYPE_LEFT_IMAGE:
                viewHolder = new ChatItemImageHolder(parent.getContext(), parent, false);
                break;
            case TYPE_LEFT_AUDIO:
                viewHolder = new ChatItemAudioHolder(parent.getContext(), parent, false);
                break;
            case TYPE_LEFT_LOCATION:
                viewHolder = new ChatItemLocationHolder(parent.getContext(), parent, false);
                break;
            // Unknown types, including the 8888 fallback, get the same holder as TYPE_RIGHT_TEXT.
            default:
                viewHolder = new ChatItemTextHolder(parent.getContext(), parent, true);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AVCommonViewHolder) holder).bindData(messages.get(position));
        // Only chat holders get position, time label and name settings; any other
        // AVCommonViewHolder gets bindData alone.
        if (holder instanceof ChatItemHolder) {
            ((ChatItemHolder) holder).setPosition(position);
            ((ChatItemHolder) holder).setTimeVisible(needsTimeLabel(position));
            ((ChatItemHolder) holder).setNameVisible(showAvatar);
        }
    }

    @Override
    public int getItemViewType(int position) {
        AVIMMessage message = messages.get(position);
        if (null != message) {
            // A message from the signed-in user maps to a TYPE_LEFT_* type, whose holders draw
            // on the right (isLeft false); others map to TYPE_RIGHT_* types, drawn on the left.
            // Content that is not valid JSON leaves json null, which is passed on as is.
            boolean fromMe = MessageHelper.fromMe(message);
            JSONObject json = null;
            try {
                json = new JSONObject(message.getContent());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Text, audio, image and location get their own types; any other type falls
            // through to 8888.
            switch (MessageHelper.typeOf(json)) {
                case text:


                    // A system-type text from someone else uses the TYPE_RIGHT_SYSTEM holder.
                    if (MessageHelper.actionOf(json) == MessageAction.system) {
                        return fromMe ? TYPE_LEFT_TEXT : TYPE_RIGHT_SYSTEM;
                    }

                    return fromMe ? TYPE_LEFT_TEXT : TYPE_RIGHT_TEXT;
                case audio:
                    return fromMe ? TYPE_LEFT_AUDIO : TYPE_RIGHT_AUDIO;
                case image:
                    return fromMe ? TYPE_LEFT_IMAGE : TYPE_RIGHT_IMAGE;
                case location:
                    return fromMe ? TYPE_LEFT_LOCATION : TYPE_RIGHT_LOCATION;
                default:
                    break;
            }
        }
        // Reached for a null message or a type without its own case; the default in
        // onCreateViewHolder handles it.
        return 8888;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * 每间隔三分钟显示一次时间
     */
    private boolean needsTimeLabel(int i) {
        // Example: timestamps 0, 100000 and 300000 give labels at positions 0 and 2 only, because
        // 100000 is within the gap and 200000 exceeds it. Position 0 always gets a label; a
        // position at or past the list size gets none.
        boolean needs = true;
        if (0 == i) {
            needs = true;
        } else if (i < messages.size()) {
            long lastTime = messages.get(i - 1).getTimestamp();
            long currentTime = messages.get(i).getTimestamp();
            if (currentTime - lastTime > TIME_GAP_MILLIS) {
                needs = true;
            } else {
                needs = false;
            }
        } else {
            needs = false;
        }
        return needs;
    }

    /**
     * Affects later binds only; call notifyDataSetChanged to apply it to visible rows.
     */
    public void setShowAvatar(boolean show) {
        showAvatar = show;
    }
}
