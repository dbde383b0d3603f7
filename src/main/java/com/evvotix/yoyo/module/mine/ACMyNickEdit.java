/*
 * Lets the user edit their nickname. onCreate binds the views, shows the title-bar back and save
 * items, and prefills the field with the stored nick while opening the keyboard. Tapping save
 * checks the display length and, if the text is non-empty and differs from the stored nick, sends
 * a local broadcast carrying the new nick; the stored value itself is not written here. Both
 * title-bar taps then hide the keyboard and close the screen.
 */
package com.evvotix.yoyo.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;

import java.util.List;

/**
 * 编辑昵称
 */
public class ACMyNickEdit extends BaseACCompat {
    private static final String TAG = "ACMyNickEdit";
    @Bind({R.id.title_bar_left_tv, R.id.title_bar_center_tv, R.id.title_bar_right_tv})
    List<TextView> textViews;
    @Bind(R.id.et_nick)
    EditText et_nick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_mine_edit_nick);
        ButterKnife.bind(this);
        textViews.get(0).setVisibility(View.VISIBLE);
        textViews.get(1).setText(getResources().getString(R.string.edit_nick));
        textViews.get(2).setVisibility(View.VISIBLE);
        textViews.get(2).setText(getResources().getString(R.string.save));
        showCurrentNick();
    }

    @OnClick(R.id.tv_back)
    public void onbtnback(View v) {
        CommonUtils.hideKeyboard(v);
        finish();
    }

    /**
     * Fills the field with the current nick, focuses it and toggles the keyboard so the user can
     * type at once.
     */
    private void showCurrentNick() {
        et_nick.setText(AppConfig2.getNick());
        et_nick.requestFocus();
        CommonUtils.toggleKeyboard(this);
    }

    @OnClick({R.id.title_bar_left_tv, R.id.title_bar_right_tv})
    public void back(TextView textView) {
        switch (textView.getId()) {
            // The back item does nothing here and falls through to the shared
            // hide-keyboard-and-finish below the switch.
            case R.id.title_bar_left_tv:
                break;
            case R.id.title_bar_right_tv:
                String newNick = et_nick.getText().toString();
                // The limit of 20 applies to the length computed by CommonUtils.getDisplayLength,
                // not to the character count. The return skips finish, so the screen stays open
                // for the user to shorten the text.
                if (CommonUtils.getDisplayLength(newNick) > 20) {
                    AppUtil.showToast(ACMyNickEdit.this, "昵称不能太长，最多20个英文、10个中文字符");
                    return;
                }
                // An empty field or an unchanged nick closes the screen without any broadcast.
                // Listeners of the refresh action get the new nick under an extra key equal to the
                // action string.
                if (!TextUtils.isEmpty(newNick) && !AppConfig2.getNick().equals(newNick)){
                    Intent intent = new Intent("com.evvotix.yoyo.action.REFRESH_INFO");
                    intent.putExtra("com.evvotix.yoyo.action.REFRESH_INFO", newNick);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                break;
            default:
                break;
        }
        CommonUtils.hideKeyboard(et_nick);
        finish();
    }
}
