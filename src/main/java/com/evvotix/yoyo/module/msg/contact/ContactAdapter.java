/*
 * Backs the contact list with one row per contact JSON object, showing its nick and a
 * circle-cropped avatar. Each bind attaches a ContactClickListener that carries that row's object.
 * A tap opens ACEMChatRoom with the contact's uid, nick and avatar. A long press asks for
 * confirmation, deletes the contact through the chat SDK and has the owning FRContact fetch the
 * list again.
 */
package com.evvotix.yoyo.module.msg.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.common.control.CircleTransform2;
import com.evvotix.yoyo.module.msg.ACEMChatRoom;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContactAdapter extends BaseRecycleAdapter<JSONObject> {

    public ContactAdapter(ArrayList<JSONObject> items, BaseFRCompat frc) {
        super(items, frc);
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_contact_list, parent, false);
        return new ContactHolder(view);
    }

    public class ContactHolder extends BaseViewHolder<JSONObject> {

        @Bind(R.id.iv_avatar)
    	ImageView ivAvatar;
    	@Bind(R.id.tv_user_name)
    	TextView tvUserName;

        @Bind(R.id.item_bg)
        LinearLayout itembg;

        public ContactHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(final JSONObject data, int position) {
            super.bind(data, position);
            // optString yields an empty string for a missing key, so a contact without nick shows
            // blank text and Glide is given an empty avatar path.
            String avatar = data.optString("avatar");
        	String nick = data.optString("nick");
            tvUserName.setText(nick);
            Glide.with(context).load(avatar).bitmapTransform(new CircleTransform2(context)).into(ivAvatar);
            // Holders are recycled, so each bind installs a fresh listener that holds the current
            // row's object; a listener left from an earlier bind would open or delete the wrong
            // contact.
            ContactClickListener clickListener = new ContactClickListener(data);
            itembg.setOnClickListener(clickListener);
            itembg.setOnLongClickListener(clickListener);
        }
    }
    /**
     * Serves both tap and long press on a row, reading only the contact object it was created
     * with.
     */
    public class ContactClickListener implements View.OnClickListener,View.OnLongClickListener {

        private JSONObject contact;
        public ContactClickListener(JSONObject contact) {
            this.contact = contact;
        }
        @Override
        public void onClick(View v) {
            Intent in = new Intent();
            in.setClass(context, ACEMChatRoom.class);
            // The chat room is keyed by the contact's uid under userId, and nick and avatar travel
            // as chatName and chatAvatar.
            in.putExtra("userId", contact.optString("uid"));
            String nick = contact.optString("nick");
            String avatar = contact.optString("avatar");
            in.putExtra("chatName",nick);
            in.putExtra("chatAvatar",avatar);
            context.startActivity(in);
        }

        @Override
        public boolean onLongClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("删除好友");
            builder.setMessage("确认删除好友?");
            // The cancel button has no listener, so it only dismisses the dialog.
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Runs on the UI thread inside the dialog callback. Only on success is the
                        // list refetched via refetchContacts; the cast requires the adapter's fragment to
                        // be an FRContact, as FRContact.createAdapter passes itself. On
                        // HyphenateException only the failure toast is shown.
                        EMClient.getInstance().contactManager().deleteContact(contact.optString("uid"));
                        Toast.makeText(context, "删除成功",Toast.LENGTH_SHORT).show();
                        ((FRContact)fragment).refetchContacts();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "删除失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.create().show();
            // Returning true consumes the long press, so the tap handler does not also fire and
            // open the chat.
            return true;
        }
    }
}
