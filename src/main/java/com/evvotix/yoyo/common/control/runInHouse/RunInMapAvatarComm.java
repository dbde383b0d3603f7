/*
 * Absolute layout holding one runner marker, the wrap, with two inner layouts: an owner layout
 * that shows one face and a comm layout that shows both runners. It records a self User and a
 * friend User, builds the self user from UserSession, and offers the missing-user checks the map
 * view runs before scrolling. showSelf looks up the wrap and its inner layouts, so setOwnAvatar,
 * setCommAvatar, setCommMode and hideAvatars need it to have run first. release drops those layout
 * references again.
 */
package com.evvotix.yoyo.common.control.runInHouse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.UserSession;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.model.User;

public class RunInMapAvatarComm extends AbsoluteLayout {
	private static final float MARKER_WIDTH = 91;
	private static final float MARKER_HEIGHT = 160;
	private RelativeLayout ownerLayout;
	private RelativeLayout commLayout;
	private RelativeLayout wrapLayout;
	private User selfUser = null;
	private User friendUser = null;

	public RunInMapAvatarComm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public RelativeLayout getCommLayout(){
        return commLayout;
    }

	public synchronized boolean initSelfUser() {
		boolean success = true;
		// With empty session ids this returns false and leaves both users untouched.
		if (UserSession.getImId().isEmpty() || UserSession.getUid().isEmpty()) {
			success = false;
		} else {
			// Each successful call clears the friend. The self user is built only once, so later
			// session changes are not picked up.
			friendUser = null;
			if (this.selfUser == null) {
				selfUser = new User();
				selfUser.IMID = UserSession.getImId();
				selfUser.avatar = UserSession.getAvatar();
				// Gender values above 1 count as true, the same test RunInMapImageView uses to
				// pick the route color.
				selfUser.gender = UserSession.getGender() > 1;
				selfUser.uid = UserSession.getUid();
			}
		}
		return success;
	}

	/**
	 * @param selfUser
	 *            the selfUser to set
	 */
	public synchronized boolean setSelfUser(User selfUser) {
		boolean success = true;
		if (selfUser.IMID.isEmpty() || selfUser.uid.isEmpty()) {
			success = false;
		} else {
			this.selfUser = new User();
			// Keeps the caller's object itself, so later changes made by the caller show up here.
			this.selfUser = selfUser;
			this.selfUser.gender = selfUser.gender;
		}
		return success;
	}

	/**
	 * @param friendUser
	 *            the friendUser to set
	 */
	public synchronized boolean setFriendUser(User friendUser) {
		boolean success = true;
		if (friendUser.IMID.isEmpty() || friendUser.uid.isEmpty()) {
			success = false;
		} else {
			// initSelfUser clears friendUser, so it must run before the assignment. Its result is
			// not checked, so the friend is stored even when the session is empty.
			initSelfUser();
			this.friendUser = friendUser;
			this.friendUser.gender = friendUser.gender;
		}
		return success;
	}

	public synchronized boolean isUserMissing() {
		// Once a friend is set, both users must be present.
		if (friendUser != null) {
			return isAnyUserMissing();
		}
		return selfUser == null || selfUser.IMID.isEmpty();
	}

	public synchronized boolean isAnyUserMissing() {
		return selfUser == null || selfUser.IMID.isEmpty()
				|| friendUser == null || friendUser.IMID.isEmpty();
	}

	public synchronized void showSelf() {
        wrapLayout = (RelativeLayout) findViewById(R.id.map_comm_runer_wrap);
		wrapLayout.setVisibility(VISIBLE);
        // Parks the wrap far outside the view until a later moveWrap places it.
        moveWrap(-1000, -1000);
		ownerLayout = (RelativeLayout) wrapLayout
				.findViewById(R.id.map_avatar_onwen_run);
		commLayout = (RelativeLayout) wrapLayout
				.findViewById(R.id.map_avatar_comm_run);
		ownerLayout.setVisibility(VISIBLE);
		setOwnAvatar(selfUser.avatar, R.id.avatar_map_marker_userface);
		if (selfUser.gender) {
			ownerLayout.findViewById(R.id.tv_map_marker_userface_bg)
					.setBackgroundResource(R.mipmap.ic_run_postion_friend);
			commLayout.setBackgroundResource(R.mipmap.run_both_woman);
		}
	}

	public synchronized void hideWrap(){
		
		wrapLayout = (RelativeLayout) findViewById(R.id.map_comm_runer_wrap);
		wrapLayout.setVisibility(GONE);
	}
	public synchronized void showAvatar(String userFace) {
		showSelf();
		setCommAvatar(userFace, R.id.avatar_map_marker_userface);
	}

	public synchronized void setOwnAvatar(String userFace, int avatarId) {
		((Avatar) ownerLayout.findViewById(avatarId)).setAvatarUrl(userFace,
				true);
	}

	public synchronized RelativeLayout  getWrapLayout() {
		return wrapLayout;
	}

	public synchronized void setCommAvatar(String userFace, int layoutId) {
		((Avatar) commLayout.findViewById(layoutId)).setAvatarUrl(userFace,
				true);
	}

	public synchronized void setCommMode(boolean commMode) {
		if (commMode) {
			ownerLayout.setVisibility(GONE);
			commLayout.setVisibility(VISIBLE);
			setCommAvatar(selfUser.avatar,
					R.id.avatar_map_marker_userface_comm_friend);
			if (friendUser != null) {
				setCommAvatar(friendUser.avatar,
						R.id.avatar_map_marker_userface_comm);
			}
		} else if (ownerLayout.getVisibility() != VISIBLE) {
			ownerLayout.setVisibility(VISIBLE);
			commLayout.setVisibility(GONE);
		}
	}

	public synchronized void hideAvatars() {
		ownerLayout.setVisibility(GONE);
		commLayout.setVisibility(GONE);
	}

	public synchronized void moveWrap(int X, int Y) {
		// Anchors the wrap's bottom center at (X, Y). A 90x160 wrap moved to (300, 500) gets left
		// 255 and top 340; before layout its size is 0, so its corner sits on the point.
		wrapLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, X - (wrapLayout.getWidth() / 2),
                Y - (wrapLayout.getHeight())));

	}

    /**
     * 设置跑者里头消息个数显示
     * @param visibility
     */
	public void setMsgCountVisibility(int visibility) {
        // Does nothing before showSelf has found the wrap, or after release.
        if(wrapLayout != null && wrapLayout.findViewById(R.id.map_avatar_comm_msg_count) != null) {
            wrapLayout.findViewById(R.id.map_avatar_comm_msg_count).setVisibility(visibility);
        }
	}

    /**
     * 设置 该地图上marker消息个数 显示
     * @param visibility
     */
    public void setMarkerMsgCountVisibility(int visibility) {
        if(wrapLayout != null && wrapLayout.findViewById(R.id.tv_map_marker_msg_count) != null) {
            wrapLayout.findViewById(R.id.tv_map_marker_msg_count).setVisibility(visibility);
        }
    }

	public void release() {
		this.ownerLayout = null;
		this.commLayout = null;
        this.wrapLayout = null;
	}
}
