/*
 * Connects ACUserInfo to its layout. bind looks up ten views, stores each one in the matching
 * target field, and attaches click listeners to the back button and the chat row that call go2back
 * and chat. unbind sets all ten fields back to null, but the listeners stay on the views and still
 * reference the target.
 */
package com.evvotix.yoyo.module.account;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACUserInfo$$ViewBinder<T extends ACUserInfo> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The back button is both a field and a click target, so the same view gets its listener
        // right after the cast; a missing id throws here.
        view = finder.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'go2back'");
        target.mBtnBack = finder.castView(view, R.id.btn_back, "field 'mBtnBack'");
        view.setOnClickListener(new BackClickListener(target));
        view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
        target.mAvatar = finder.castView(view, R.id.avatar, "field 'mAvatar'");
        view = finder.findRequiredView(source, R.id.txt_nick, "field 'mNick'");
        target.mNick = finder.castView(view, R.id.txt_nick, "field 'mNick'");
        view = finder.findRequiredView(source, R.id.txt_gender, "field 'mTxtGender'");
        target.mTxtGender = finder.castView(view, R.id.txt_gender, "field 'mTxtGender'");
        view = finder.findRequiredView(source, R.id.text_zjpb, "field 'mTxtZjpb'");
        target.mTxtZjpb = finder.castView(view, R.id.text_zjpb, "field 'mTxtZjpb'");
        view = finder.findRequiredView(source, R.id.text_zgls, "field 'mTxtZgls'");
        target.mTxtZgls = finder.castView(view, R.id.text_zgls, "field 'mTxtZgls'");
        view = finder.findRequiredView(source, R.id.text_zcs, "field 'mTxtZcs'");
        target.mTxtZcs = finder.castView(view, R.id.text_zcs, "field 'mTxtZcs'");
        view = finder.findRequiredView(source, R.id.avatar_parent, "field 'mAvatarParent'");
        target.mAvatarParent = finder.castView(view, R.id.avatar_parent, "field 'mAvatarParent'");
        view = finder.findRequiredView(source, R.id.avatar_bg, "field 'mAvatarBg'");
        target.mAvatarBg = finder.castView(view, R.id.avatar_bg, "field 'mAvatarBg'");
        // The chat row likewise serves as both field and click target.
        view = finder.findRequiredView(source, R.id.rl_chat, "field 'mChatLayout' and method 'chat'");
        target.mChatLayout = finder.castView(view, R.id.rl_chat, "field 'mChatLayout'");
        view.setOnClickListener(new ChatClickListener(target));
    }

    @Override
    public void unbind(T target) {
        target.mBtnBack = null;
        target.mAvatar = null;
        target.mNick = null;
        target.mTxtGender = null;
        target.mTxtZjpb = null;
        target.mTxtZgls = null;
        target.mTxtZcs = null;
        target.mAvatarParent = null;
        target.mAvatarBg = null;
        target.mChatLayout = null;
    }

    /**
     * Holds the activity so a click on the back button reaches its go2back.
     */
    class BackClickListener implements View.OnClickListener {
        ACUserInfo target;

        public BackClickListener(ACUserInfo target) {
            super();
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            target.go2back();
        }
    }

    /**
     * Holds the activity so a click on the chat row reaches its chat method.
     */
    class ChatClickListener implements View.OnClickListener {
        ACUserInfo target;

        public ChatClickListener(ACUserInfo target) {
            super();
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            target.chat();
        }
    }
}
