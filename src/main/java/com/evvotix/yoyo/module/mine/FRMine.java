package com.evvotix.yoyo.module.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hyphenate.chat.EMClient;
import com.evvotix.yoyo.ACWebview;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.base.RefreshListener;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.common.util.PrefsManager;
import com.evvotix.yoyo.module.flashfit.newslim.ACScoreAbout;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.mine.setting.ACFeedBack;
import com.evvotix.yoyo.module.mine.setting.ACSetting;
import com.evvotix.yoyo.module.msg.ACMsg;
import com.evvotix.yoyo.module.msg.MsgListFragment;

import java.util.Date;

/**
 * 我界面
 */
public class FRMine extends BaseFR implements  RefreshListener, MsgListFragment {
    private static final String TAG = "FRMine" ;

    @Bind(R.id.user_head_pic)
    Avatar mUserHeadPic;
    @Bind(R.id.tv_mine_user_name)
    TextView tv_mine_user_name;
    @Bind(R.id.tv_mine_yoyo_id)
    TextView tv_mine_user_yoyo_id;
    @Bind(R.id.tv_new_message)
    TextView mTextNewMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fr_mine, container, false);
        ButterKnife.bind(this, view);
        // Registered here and unregistered only in onDestroy. onCreateView can run again on the
        // same fragment, so this call can repeat while the fragment lives.
        mineReceiver.register(getActivity());
        refreshUserInfo();
        return view;
    }

    private void refreshUserInfo() {
        //更新用户名
        if(AppConfig2.getNick().length()>20){
            tv_mine_user_name.setText(AppConfig2.getNick().substring(0, 20));
        }else{
            tv_mine_user_name.setText(AppConfig2.getNick());
        }
        //更新Yoyo id
        tv_mine_user_yoyo_id.setText(getResources().getString(R.string.ID_)+AppConfig2.getUserId());
        // 更新用户头像
        mUserHeadPic.setAvatarByGender(AppConfig2.getAvatar(), AppConfig2.getGender() == 2);

    }

    @OnClick(R.id.ib_mine_setting_icon_right)
    public void goToSetting() {
        Intent intent = new Intent(getActivity(), ACSetting.class);
        startActivity(intent);
    }

    /**
     * The name, the ID text and the avatar all open the same profile activity.
     */
    @OnClick({R.id.tv_mine_user_name, R.id.tv_mine_yoyo_id, R.id.user_head_pic})
    public void run() {
        Intent intent = new Intent(getActivity(), ACMyInfo.class);
        startActivity(intent);
    }

    @OnClick({R.id.ll_fragment_mine_moment,R.id.ll_fragment_mine_diamoned,R.id.ll_fragment_mine_message,
    R.id.rl_fragment_mine_slim_record, R.id.rl_fragment_mine_run_record,R.id.rl_fragment_mine_run_weight,
            R.id.rl_fragment_mine_my_achievement, R.id.rl_fragment_mine_feedback})
    public void run(View view) {

        switch (view.getId()) {
            case R.id.ll_fragment_mine_moment:
                startActivity(new Intent(getActivity(), ACMomentsList.class).putExtra(IntentKeys.UID, AppConfig2.getUserId()));
                break;
            case R.id.ll_fragment_mine_diamoned:
                startActivity(new Intent(getActivity(), ACScoreAbout.class));
                break;
            case R.id.ll_fragment_mine_message:
                openMessageCenter();
                break;
            case R.id.rl_fragment_mine_slim_record:
                startActivity(new Intent(getActivity(), ACRecordSilm.class));
                break;

            case R.id.rl_fragment_mine_run_record:
                startActivity(new Intent(getActivity(), ACMyRecord.class));
                break;
            case R.id.rl_fragment_mine_run_weight:
                startActivity(new Intent(getActivity(), ACRecordFat.class));
                // Only the weight entry logs an event.
                logEvent("zhuye_tizhong");
                break;
            case R.id.rl_fragment_mine_feedback:
                startActivity(new Intent(getActivity(), ACFeedBack.class));
                break;
            case R.id.rl_fragment_mine_my_achievement:
                // visitDstTime is the current time in millis, so each tap builds a distinct URL.
                // output is always 2.
                String url = AppConfig2.serverUrl+"/Misc/myAchieve?output="+2+"&token="+ AppState.getSysToken()+"&visitDstTime="+ new Date().getTime();
                startActivity(new Intent(getActivity(),ACWebview.class)
                        .putExtra("url", url)
                        .putExtra("rightbtn",true)
                        .putExtra("title",getString(R.string.sport_data)));
                break;
        }
    }

    public void openMessageCenter(){
        startActivity(new Intent(getActivity(), ACMsg.class));
    }
    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so the badge follows messages read on other screens.
        updateUnreadBadge();
        new ApiClient(getActivity().getApplicationContext(), response -> {
            AppState.getSettingsStore().putShared("msgCount", String.valueOf(response.optInt("data")));
            updateUnreadBadge();
        }).messageMe();
    }

    // 监听并刷新个人信息
    public class MineBR extends BroadcastReceiver {
        LocalBroadcastManager localBroadcastManager = null;

        @Override
        public void onReceive(Context context, Intent i) {
            // A null action becomes "" so the equals call below cannot throw.
            String action = (TextUtils.isEmpty(i.getAction()) ? "" : i.getAction());
            if (action.equals("com.evvotix.yoyo.action.REFRESH_MINE")) {
                refreshUserInfo();
            }
        }

        /**
         * Looks the manager up once and reuses it for both register and unregister.
         */
        private LocalBroadcastManager getBroadcastManager(Context context) {
            if (localBroadcastManager == null) {
                localBroadcastManager = LocalBroadcastManager.getInstance(context);
            }
            return localBroadcastManager;
        }

        public void register(Context c) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.evvotix.yoyo.action.REFRESH_MINE");
            intentFilter.addAction("com.evvotix.yoyo.action.LOGINED");
            getBroadcastManager(c).registerReceiver(this, intentFilter);
        }

        /**
         * An IllegalArgumentException from unregistering is swallowed, so calling this when not
         * registered does not crash onDestroy.
         */
        public void unregister(Context c) {
            try {
                getBroadcastManager(c).unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
            }
        }
    }

    MineBR mineReceiver = new MineBR();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mineReceiver != null) {
            mineReceiver.unregister(getActivity());
        }
    }

    /**
     * Any NullPointerException from the refresh, for example before the views are bound, is
     * swallowed and the refresh is skipped.
     */
    @Override
    public void onLoadMore() {

        try {
            refreshUserInfo();
        } catch (NullPointerException ne) {

        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onUnreadChanged() {
        // Skipped when the views are not bound or the fragment is detached.
        if(mTextNewMessage!=null&&!isDetached()){
            updateUnreadBadge();
        }
    }

    @Override
    public void refreshList() {
        updateUnreadBadge();
    }

    public void updateUnreadBadge() {

        if (null != mTextNewMessage) {
            // Adds the IM unread count to the stored "msgCount" string, which defaults to "0". For
            // example, 3 + "2" = 5 shows the badge, and 0 + "0" hides it. A stored value that is
            // not an integer makes parseInt throw.
            int unRead = EMClient.getInstance().chatManager().getUnreadMsgsCount() +
                    Integer.parseInt(PrefsManager.getInstance(getActivity()).getShared("msgCount", "0"));
            // The badge only toggles visibility; the count itself is never displayed.
            if (unRead > 0) {
                mTextNewMessage.setVisibility(View.VISIBLE);
            } else {
                mTextNewMessage.setVisibility(View.GONE);
            }
        }
    }
}
