/*
 * Shows the profile of a user identified by a yoyo number, an IM id, or both, taken from the
 * launching intent. onCreate sizes the avatar header, reads the extras and posts the ids, plus
 * common parameters, to the friend profile endpoint under the tag that onDestroy cancels. The
 * success listener passes the response's data object to showProfile, which fills the text views
 * and loads a circular avatar and a blurred copy as the header background. Both listeners call
 * DialogUtils.dismissDialog. The chat row opens a chat room with the profile's IM id unless that
 * id is the current user's.
 */
package com.evvotix.yoyo.module.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.control.CircleTransform2;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.common.util.ToastUtil;
import com.evvotix.yoyo.common.util.bitmap.BlurUtil;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;
import com.evvotix.yoyo.module.msg.ACChatRoom;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ACUserInfo extends BaseAC {

    @Bind(R.id.btn_back)
    ImageButton mBtnBack;

    @Bind(R.id.avatar)
    ImageView mAvatar;
    @Bind(R.id.txt_nick)
    TextView mNick;
    @Bind(R.id.text_zgls)
    TextView mTxtZgls;
    @Bind(R.id.text_zjpb)
    TextView mTxtZjpb;
    @Bind(R.id.text_zcs)
    TextView mTxtZcs;
    @Bind(R.id.txt_gender)
    TextView mTxtGender;
    @Bind(R.id.avatar_parent)
    RelativeLayout mAvatarParent;
    @Bind(R.id.avatar_bg)
    ImageView mAvatarBg;
    @Bind(R.id.rl_chat)
    RelativeLayout mChatLayout;

    private static final String TAG = "ACUserInfo";
    /**
     * Filled from intent extras; getStringExtra returns null for an absent key, so these can be
     * null after loadIntentExtras.
     */
    private String fromActivity = "";
    private String yoyoNum = "";
    private String imId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_user_info);
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        ButterKnife.bind(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAvatarParent.getLayoutParams();
        params.width = AppConfig2.getScreenWidth();
        // The header is the screen width by three quarters of it: 1080 px wide gives 810 px high.
        params.height = AppConfig2.getScreenWidth() * 3 / 4;
        mAvatarParent.setLayoutParams(params);
        // Extras must be read before loadProfile, which uses them to choose the ids and whether
        // chat is shown.
        loadIntentExtras();
        loadProfile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same tag as the request queued in loadProfile, so a pending profile response is
        // not delivered after destroy.
        GlobalApplication.getInstance2().cancelPendingRequests("ACUserInfo");
    }

    /**
     * 跳转到消息聊天页面
     */
    @OnClick(R.id.rl_chat)
    public void chat() {
        if (TextUtils.equals(imId, AppConfig2.getUserId())) {
            ToastUtil.showText(this, "您不能和自己聊天");
        } else {
            Intent intent = new Intent(this, ACChatRoom.class);
            // The title comes from the displayed nick, so it is cut to ten characters just like
            // the header.
            intent.putExtra(Constants.CHAT_TITLE, mNick.getText());
            intent.putExtra(Constants.MEMBER_ID, imId);
            intent.putExtra(Constants.IS_FROM_RUN, false);
            startActivity(intent);
            this.finish();
        }
    }

    @OnClick(R.id.btn_back)
    public void go2back() {
        this.finish();
    }

    private void loadIntentExtras() {
        Intent i = getIntent();
        if (i != null) {
            fromActivity = i.getStringExtra(Constants.FROM_ACTIVITY);
            yoyoNum = i.getStringExtra(Constants.YOYO_NUM);
            imId = i.getStringExtra(Constants.MEMBER_ID);
        }
    }


    /**
     * 取id对应的好友或用户资料
     */
    private void loadProfile() {
        if (TextUtils.isEmpty(yoyoNum) && TextUtils.isEmpty(imId)) {
            finish();
            return;
        }
        // GONE when opened from the chat room or when yoyoNum is the current user's id; the next
        // check sets INVISIBLE when the IM id is the user's own, which keeps its layout space.
        mChatLayout.setVisibility((ACChatRoom.class.getSimpleName().equals(fromActivity) || AppConfig2.getUserId().equals(yoyoNum)) ?
                View.GONE : View.VISIBLE);

        if (imId != null && imId.equals(AppConfig2.getUserId())) {
            mChatLayout.setVisibility(View.INVISIBLE);
        }

        showLoading();
        JSONObject json = new JSONObject();
        try {
            // Only non-empty ids are sent, so the body carries one or both keys; the check above
            // guarantees at least one.
            if (!TextUtils.isEmpty(yoyoNum)) {
                json.put("yoyo_num", yoyoNum);
            }
            if (!TextUtils.isEmpty(imId)) {
                json.put("imid", imId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GzipJsonRequest req = new GzipJsonRequest(Request.Method.POST,
                AppConfig2.BASE_URL + "/UserInfo/getFriendProfile",
                CommonUtils.addCommonParams(json),
                new ProfileSuccessListener(this), new ProfileErrorListener(this));
        GlobalApplication.getInstance2().addToRequestQueue(req, "ACUserInfo");

    }

    /**
     * 取到好友或用户资料后，显示数据
     *
     * @param profile 好友或用户资料
     */
    private void showProfile(JSONObject profile) {
        if (profile == null) return;
        String nick = profile.optString("nick");
        final int max_num = 10;
        // Names longer than ten characters are cut: a twelve-character nick keeps its first ten.
        nick = nick.length() > max_num ? nick.substring(0, max_num) : nick;
        mNick.setText(nick);

        int age = profile.optInt("age");
        // Gender "2" shows 女 and any other or missing value shows 男; age is appended only when
        // positive, so gender 2 with age 25 gives 女,25岁.
        mTxtGender.setText(
                ("2".equals(profile.optString("gender")) ? "女" : "男")
                        + ((age > 0) ? ("," + age + "岁") : ""));

        double time = profile.optDouble("time"); //最近一次锻炼的时间
        double metre = profile.optDouble("metre"); //最近一次锻炼的距离
        double total_distance = profile.optDouble("total_distance");
        // optDouble returns NaN for a missing key, and NaN > 0 is false, so a missing time shows
        // the no-run text. Example: time 7200 and metre 5230 give 2小时前，5.23公里.
        mTxtZjpb.setText((time > 0)
                ? (formatDecimal(time / 3600) + "小时前，" + formatDecimal(metre / 1000) + "公里")
                : "暂无跑步");
        mTxtZgls.setText(formatDecimal(total_distance / 1000) + "公里"); //总里程
        // optString gives an empty string for a missing count, leaving just 次.
        mTxtZcs.setText(profile.optString("total_cnt") + "次"); //总次数

        String avatar = profile.optString("avatar");
        // The avatar is loaded through the application context and the blurred copy through the
        // activity, so only the blur load is tied to this screen's lifecycle; the placeholder
        // follows the same gender rule as the text.
        Glide.with(GlobalApplication.getInstance2()).load(avatar).centerCrop().bitmapTransform(
                new CircleTransform2(this))
                .placeholder("2".equals(profile.optString("gender"))
                        ? R.mipmap.avatar_default_female
                        : R.mipmap.avatar_default_male)
                .into(mAvatar);

        // The blur radius is one eighth of the width, so an 80 px image uses 10. An avatar that
        // does not load leaves the background unchanged.
        Glide.with(this).load(avatar).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap source, GlideAnimation<? super Bitmap> animation) {
                Bitmap background1 = BlurUtil.blur(ACUserInfo.this, source, source.getWidth() / 8, false);
                mAvatarBg.setImageBitmap(background1);
            }
        });

    }

    /**
     * Keeps up to two decimals and drops trailing zeros: 1.5 gives 1.5 and 2.346 gives 2.35; zero
     * returns 0 directly.
     */
    private String formatDecimal(double value) {
        if (value == 0) return "0";
        DecimalFormat format = new DecimalFormat("#.##");
        return format.format(value);
    }

    /** Shows the profile of a successful answer, or the server's message. */
    static class ProfileSuccessListener implements Response.Listener<JSONObject> {
        /**
         * Holds the activity until the request completes or is cancelled in onDestroy.
         */
        private final ACUserInfo activity;

        ProfileSuccessListener(ACUserInfo activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            DialogUtils.dismissDialog();
            if (JsonHelper.isSuccess(response)) {
                // optJSONObject returns null when data is missing, and showProfile then leaves the
                // views unchanged.
                activity.showProfile(response.optJSONObject("data"));
            } else {
                ToastUtil.showText(activity, JsonHelper.getErrmsg(response));
            }
        }
    }

    /**
     * On a failed request, closes the loading dialog and shows a message built from the Volley
     * error.
     */
    static class ProfileErrorListener implements Response.ErrorListener {
        private final ACUserInfo activity;

        ProfileErrorListener(ACUserInfo activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            DialogUtils.dismissDialog();
            ToastUtil.showText(activity, VolleyErrors.getErrorMessage(error));
        }
    }
}
