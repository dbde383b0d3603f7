/*
 * Lays out, at absolute positions, the runner marker for the local user (me) and, optionally, a
 * second user, and moves it to pixel points on the map. Users are registered first through
 * InitUsers or InitUsersOfComm. InitMapAvatarComm then inflates the marker layout, parks it
 * off-screen and loads me's avatar, so me must already be set when it runs. ShowCommOrOwnerRuner
 * switches between the owner-only marker and the combined marker that shows both avatars.
 */
package com.wq.runlibrary.run.runin.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.wq.runlibrary.R;
import com.wq.runlibrary.model.User;
import com.wq.runlibrary.util.CircleTransform;

public class RunInMapAvatarComm extends AbsoluteLayout {

    private RelativeLayout ownRuner;

    private RelativeLayout commRuner;
    private RelativeLayout mapCommWrap;
    private Context context;
    private User me = null;
    private User other = null;

    public RunInMapAvatarComm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public RelativeLayout getCommRuner() {
        return commRuner;
    }


    public synchronized boolean InitUsers(String UserID, String AvatarUrl, int Sex) {
        // Clears other and keeps any existing me, so only the first call with a non-empty id
        // creates me. A Sex value of 2 or more sets gender true, and 0 or 1 sets it false.
        if (UserID != null && !TextUtils.isEmpty(UserID)) {
            other = null;
            if (me == null) {
                me = new User();
                me.avatar = AvatarUrl;
                me.gender =  Sex >1?true:false;
                me.uid = UserID;
            }
            return true;
        }
        return  false;
    }

    public synchronized boolean InitUsers(User user) {
        // Stores the caller's object itself as me, so later changes to it are shared here; the
        // User created just before it is replaced straight away.
        if(!user.uid.isEmpty()){
            me = new User();
            me=user;
            me.gender=user.gender?true:false;
            return true;
        }
        return false;
    }

    public synchronized boolean InitUsersOfComm(User user) {
        if(!user.uid.isEmpty()){
            other=user;
            user.gender=user.gender?true:false;
            return true;
        }
        return false;
    }

    public synchronized boolean IsEmptyUsers(){
        // With a second user set, the layer counts as empty if either user is missing; otherwise
        // only me is checked.
        if(other!=null)
         return  IsEmptyCommUs();
        else
            return me==null?true:false;
    }

    public synchronized boolean IsEmptyCommUs(){
        return !(me !=null&&other!=null);
    }

    public synchronized void InitMapAvatarComm() {
        inflate(context, R.layout.map_runin_avator_comm, this);
        mapCommWrap = (RelativeLayout) findViewById(R.id.map_comm_runer_wrap);
        mapCommWrap.setVisibility(VISIBLE);
        // Parks the marker off-screen until a real point arrives; on a freshly inflated layout its
        // width and height are still 0, so it sits at (-1000, -1000).
        SetMapCommMoveToPoint(-1000, -1000);
        ownRuner = (RelativeLayout) mapCommWrap.findViewById(R.id.map_avatar_onwen_run);
        commRuner = (RelativeLayout) mapCommWrap.findViewById(R.id.map_avatar_comm_run);
        ownRuner.setVisibility(VISIBLE);
        // me must be set before this call, or this throws a NullPointerException.
        SetAvatarWithUrl(me.avatar, R.id.avatar_map_marker_userface);
        // A gender of true swaps in the alternate marker backgrounds, and false keeps the layout's
        // defaults.
        if (me.gender) {
            ownRuner.findViewById(R.id.tv_map_marker_userface_bg).setBackgroundResource(R.mipmap.ic_run_postion_friend);
            commRuner.setBackgroundResource(R.mipmap.run_both_woman);
        }
    }
    public synchronized void UninstallMapAvatarCom(){
        mapCommWrap = (RelativeLayout) findViewById(R.id.map_comm_runer_wrap);
        mapCommWrap.setVisibility(GONE);
    }

    public synchronized void SetAvatarWithUrl(String url, int viewId) {
        ImageView avatar = (ImageView) ownRuner.findViewById(viewId);
        Glide.with(getContext()).load(url).bitmapTransform(new CircleTransform(getContext())).into(avatar);
    }

    public synchronized void SetAvatarWithString(String url, int viewId) {
        ImageView avatar = (ImageView) commRuner.findViewById(viewId);
        Glide.with(getContext()).load(url).bitmapTransform(new CircleTransform(getContext())).into(avatar);
    }
   /**
    * true hides the owner marker and shows the combined one with me's avatar and, if set, the
    * other user's. false restores the owner marker, but only if it was hidden.
    */
   public synchronized  void ShowCommOrOwnerRuner(boolean show){
            if(show){
                ownRuner.setVisibility(GONE);
                commRuner.setVisibility(VISIBLE);
                SetAvatarWithString(me.avatar, R.id.avatar_map_marker_userface_comm_friend);
                if(other!=null) {
                    SetAvatarWithString(other.avatar, R.id.avatar_map_marker_userface_comm);
                }
            }else {
                if(ownRuner.getVisibility()!=VISIBLE){
                    ownRuner.setVisibility(VISIBLE);
                    commRuner.setVisibility(GONE);
                }
            }
   }
    public synchronized void SetMapCommMoveToPoint(int posX, int posY) {
        // Anchors the wrapper's bottom centre on the point: for a 60x80 wrapper, the point (300,
        // 500) puts its top-left corner at (270, 420).
        mapCommWrap.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, (posX - mapCommWrap.getWidth() / 2), (posY - mapCommWrap
                .getHeight())));
    }

    /**
     * visiable takes a View visibility constant; the call does nothing before InitMapAvatarComm
     * has run or when the layout lacks that view.
     */
    public void setCommMsgCountVisible(int visiable) {
        if (mapCommWrap != null && mapCommWrap.findViewById(R.id.map_avatar_comm_msg_count) != null) {
            mapCommWrap.findViewById(R.id.map_avatar_comm_msg_count).setVisibility(visiable);
        }
    }

    public void setFriendMsgCountVisible(int visiable) {
        if (mapCommWrap != null && mapCommWrap.findViewById(R.id.tv_map_marker_msg_count) != null) {
            mapCommWrap.findViewById(R.id.tv_map_marker_msg_count).setVisibility(visiable);
        }
    }
    /**
     * Drops only the view references; me and other stay set.
     */
    public  void onDestroy(){
          ownRuner =null;
          commRuner = null;
          mapCommWrap = null;
    }
}
