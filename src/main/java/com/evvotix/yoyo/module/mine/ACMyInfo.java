/*
 * Edits the signed-in user's profile (avatar, nickname, gender, birthday, height and weight), each
 * opened from a row click in run. Every picker ends in submitInfo, which drops empty values and
 * otherwise posts one field through ApiClient. Only when the server answers success with data 1
 * does postInfoField store the value in AppConfig2, redraw the rows through refreshViews and
 * broadcast REFRESH_MINE. The avatar passes through pickPhoto, onActivityResult and uploadPhoto
 * before its URL is submitted, while a new nickname arrives through the MineInfoBR local
 * broadcast. The dialogs share selectedValue, weightFraction and gender as scratch state.
 */
package com.evvotix.yoyo.module.mine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.control.WheelView;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.FileUploader;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.bitmap.BitmapUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料
 */
public class ACMyInfo extends BaseACCompat {
    private static final String TAG = "ACMyInfo";

    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    MineInfoBR infoReceiver = new MineInfoBR();

    @Bind(R.id.user_head_pic)
    Avatar user_head_pic;

    /**
     * Order matters: indices 0 to 5 are uid, nick, sex, birthday, height and weight, as used by
     * refreshViews and postInfoField, and the last two are the title bar's left and center views.
     */
    @Bind({R.id.tv_uid, R.id.tv_nick, R.id.tv_sex, R.id.tv_birthday, R.id.tv_height, R.id.tv_weight,
            R.id.title_bar_left_tv, R.id.title_bar_center_tv})
    List<TextView> textViews;
    // 选择的身高或体重
    String selectedValue = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_mine_info);
        ButterKnife.bind(this);
        // With eight bound views, size()-2 is index 6, the left title view, and size()-1 is index
        // 7, the center title.
        textViews.get(textViews.size() - 2).setVisibility(View.VISIBLE);
        textViews.get(textViews.size() - 1).setText(getResources().getString(R.string.my_info));
        refreshViews();
        infoReceiver.register(this);

    }

    /**
     * Redraws every row from AppConfig2, so it reflects whatever postInfoField last stored; it is
     * called on create and after each accepted update.
     */
    private void refreshViews() {
        user_head_pic.setAvatar(AppConfig2.getAvatar());
        textViews.get(1).setText(AppConfig2.getNick());
        textViews.get(0).setText(AppConfig2.getUserId());
        // Only gender 1 shows 男; 2, 0 or any other value shows 女.
        textViews.get(2).setText(AppConfig2.getGender() == 1 ? "男" : "女");
        // An empty or all-zero stored birthday is displayed as 1990-10-01.
        if (TextUtils.isEmpty(AppConfig2.getBirthday()) || "0000-00-00".equals(AppConfig2.getBirthday())) {
            textViews.get(3).setText("1990-10-01");
        } else {
            textViews.get(3).setText(AppConfig2.getBirthday());
        }

        textViews.get(4).setText(AppConfig2.getHeight() + "厘米");
        textViews.get(5).setText(AppConfig2.getWeight() + "公斤");
    }

    @OnClick(R.id.title_bar_left_iv)
    public void onbtnback(View v) {
        finish();
    }

    /**
     * Decimal suffix of the weight such as ".4"; it is set when the weight dialog opens and
     * replaced by wheel selections.
     */
    String weightFraction = "";

    @OnClick({R.id.rl_head_pic, R.id.rl_nick, R.id.rl_sex,
            R.id.rl_birthday, R.id.rl_height, R.id.rl_weigth})
    public void run(RelativeLayout rl) {
        if (rl.getId() == R.id.rl_head_pic) {
            //头像
            pickPhoto();
        } else if (rl.getId() == R.id.rl_nick) {
            //名字
            startActivity(new Intent(ACMyInfo.this, ACMyNickEdit.class));
        } else if (rl.getId() == R.id.rl_sex) {
            //性别
            AlertDialog.Builder builder;
            // SDK levels above 10 get the holo light dialog theme, while older ones use the
            // default builder; the same choice is repeated for each dialog.
            if (Build.VERSION.SDK_INT > 10) {
                builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            // Copy the stored gender into the shared field so the dialog starts from it.
            gender = AppConfig2.getGender();
            builder.setTitle("性别")
                    .setSingleChoiceItems(new String[]{"男", "女"}, gender == 0 ? 1 : gender - 1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Index 0 becomes gender 1 and index 1 becomes gender 2.
                                    gender = which + 1;
                                }
                            })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // gender is still 0 only when nothing was stored and nothing was
                            // tapped; the preselected row is then 女, so 2 is saved.
                            if (gender == 0) {
                                gender = 2;
                            }
                            // Nothing is sent when the choice matches the stored value.
                            if (AppConfig2.getGender() != gender){
                                submitInfo("gender", "" + gender);
                                // Only a default avatar is swapped for the other gender's default,
                                // and a custom avatar is left alone. The avatar is set locally at
                                // once, while gender is stored only after its own request
                                // succeeds.
                                if (AppConfig2.getAvatar().equals("http://img.avatars.example/default_girl_160.jpg")||
                                        AppConfig2.getAvatar().equals("http://img.avatars.example/default_boy_160.jpg")){
                                    AppConfig2.setAvatar(gender == 2 ? "http://img.avatars.example/default_girl_160.jpg" : "http://img.avatars.example/default_boy_160.jpg");
                                    submitInfo("avatar", gender == 2 ? "http://img.avatars.example/default_girl_160.jpg" : "http://img.avatars.example/default_boy_160.jpg");
                                }
                            }
                        }
                    })
                    .setNegativeButton("取消", null);
            builder.show();
        } else if (rl.getId() == R.id.rl_birthday) {
            //生日
            View view = View.inflate(this, R.layout.item_date, null);
            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);

            String str = AppConfig2.getBirthday();
            // Defaults to 1 January 1990 when no birthday is stored; month values here are
            // 0-based, as Calendar and DatePicker use them.
            int year = 1990;
            int monthOfYear = 0;
            int dayOfMonth = 1;

            Calendar calendar = Calendar.getInstance();
            if (TextUtils.isEmpty(str) || "0000-00-00".equals(str)) {
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
                Date date = null;
                try {
                    date = dateFormat.parse(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                monthOfYear = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            }

            datePicker.init(year, monthOfYear, dayOfMonth, null);
            // Dates after today cannot be picked.
            datePicker.setMaxDate(new Date().getTime());

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT > 10) {
                builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(this);
            }

            builder.setView(view);
            builder.setTitle("选择生日");
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int year = datePicker.getYear();
                            // DatePicker months are 0-based, hence +1; month and day are
                            // zero-padded, e.g. year 2000, month index 2 and day 5 give
                            // "2000-03-05".
                            int monthOfYear = datePicker.getMonth() + 1;
                            int dayOfMonth = datePicker.getDayOfMonth();

                            submitInfo("birthday", String.valueOf(year) + '-'
                                    + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + '-'
                                    + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
                        }
                    }).setNeutralButton("取消", null);
            builder.show();
        } else if (rl.getId() == R.id.rl_height) {
            //身高
            final View view = View.inflate(this, R.layout.item_height_picker, null);
            final TextView heightText = (TextView) view.findViewById(R.id.text_weightandheight);
            TextView tv_kgorcm = (TextView) view.findViewById(R.id.tv_kgorcm);
            tv_kgorcm.setText("厘米");
            WheelView wheelView = (WheelView) view.findViewById(R.id.wheelView);
            // The decimal wheel is only for weight, so height uses just the NumberPicker.
            wheelView.setVisibility(View.GONE);
            final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);

            // Height is a whole number of centimetres from 80 to 250.
            numberPicker.setMaxValue(250);
            numberPicker.setMinValue(80);
            numberPicker.setValue(AppConfig2.getHeight());
            // Seeding selectedValue lets OK without any scrolling resubmit the current height.
            selectedValue = numberPicker.getValue() + "";
            // Blocks focus on the picker's inner text field, so the value is changed by scrolling
            // rather than typing.
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            heightText.setText(String.valueOf(AppConfig2.getHeight()));
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    heightText.setText(newVal + "");
                    selectedValue = "" + newVal;
                }
            });

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT > 10) {
                builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setView(view);
            builder.setTitle("选择身高");
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // postInfoField later parses height with Integer.parseInt, which the
                            // whole-number picker value satisfies.
                            submitInfo("height", selectedValue);
                        }
                    }).setNeutralButton("取消", null);
            builder.show();
        } else if (rl.getId() == R.id.rl_weigth) {
            //体重
            final View view = View.inflate(this, R.layout.item_height_picker, null);
            final TextView weightText = (TextView) view.findViewById(R.id.text_weightandheight);
            TextView tv_kgorcm = (TextView) view.findViewById(R.id.tv_kgorcm);
            tv_kgorcm.setText("公斤");
            ArrayList<String> points = new ArrayList<>();
            // Builds the ten decimal labels: 3/10 as text is "0.3" and substring(1, 3) keeps ".3",
            // giving ".0" through ".9".
            for (float i = 0; i < 10; ++i) {
                points.add((i / 10 + "").substring(1, 3));
            }
            final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
            // Whole kilograms from 20 to 200; the tenth comes from the wheel.
            numberPicker.setMaxValue(200);
            numberPicker.setMinValue(20);
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            if (!TextUtils.isEmpty(AppConfig2.getInitWeight())) {
                numberPicker.setValue((int) Float.parseFloat(AppConfig2.getInitWeight()));
            }


            String initWeight = AppConfig2.getInitWeight();
            // Weight is split into tenths: a stored "65.4" gives 654, a whole part of 65 and a
            // fraction of 0.4 (".4"); with nothing stored the picker value times ten is used, so
            // the fraction is ".0". Rounding rather than casting keeps a float product just under
            // a whole number from losing a tenth.
            int tenths = TextUtils.isEmpty(initWeight) ? numberPicker.getValue() * 10 : Math.round(Float.parseFloat(initWeight) * 10);
            int wholeInt = tenths / 10;
            float frac = (tenths % 10) / 10f;
            numberPicker.setValue(wholeInt);

            weightFraction = (frac + "").substring(1, 3);
            selectedValue = wholeInt + "";
            weightText.setText(AppConfig2.getInitWeight());
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The label joins the new whole part with the current fraction, e.g. 70 and
                    // ".4" show 70.4.
                    weightText.setText(newVal + weightFraction);
                    selectedValue = newVal + "";
                }
            });

            WheelView wheelView = (WheelView) view.findViewById(R.id.wheelView);
            wheelView.setData(points);
            // The wheel starts on the stored tenth, e.g. 4 for 65.4.
            wheelView.setDefault(tenths % 10);// 默认选中
            wheelView.setVisibility(View.VISIBLE);
            wheelView.setOnSelectListener(new WheelView.OnSelectListener() {
                @Override
                public void onSelecting(int id, String text) {

                }

                @Override
                public void onSelected(int id, String text) {
                    // The wheel label already includes the dot, so it is concatenated directly.
                    weightFraction = text;
                    weightText.setText(selectedValue + weightFraction);
                }
            });

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT > 10) {
                builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setView(view);
            builder.setTitle("选择体重");
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Submits the whole part plus the fraction as text, e.g. "65" + ".4" =
                            // "65.4", which postInfoField stores as a string through
                            // setInitWeight.
                            submitInfo("init_weight", selectedValue + weightFraction);
                        }
                    }).setNeutralButton("取消", null);
            builder.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops nickname broadcasts from reaching a destroyed activity; requests
        // queued under this TAG are then cancelled.
        if (infoReceiver != null) {
            infoReceiver.unregister(this);
        }
        GlobalApplication.getInstance2().cancelPendingRequests(TAG);
    }

    /**
     * 值不为空时发送请求 修改本地信息 更新视图 发送刷新广播
     */
    private void submitInfo(String field, String value) {
        // Empty values are dropped, e.g. a REFRESH_INFO broadcast without a nickname extra sends
        // nothing.
        if (!TextUtils.isEmpty(value)) {
            postInfoField(field, value);
        }
    }

    public void pickPhoto() {
        // Opens the app's own pick action for a single cropped photo; 99 is the request code
        // matched in onActivityResult.
        Intent photoPickerIntent = new Intent("com.evvotix.yoyo.ACTION_PICK");
        photoPickerIntent.putExtra("max_photos", 1);
        photoPickerIntent.putExtra("crop", true);
        startActivityForResult(photoPickerIntent, 99);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 99:
                if (data != null) {
                    String[] photos = data.getStringArrayExtra("photos");
                    handlePickedPhotos(photos);
                }
                break;
        }
    }

    /**
     * 选择照片后的回调
     */
    private void handlePickedPhotos(String[] photos) {
        try {
            if (photos != null && photos.length > 0) {
                // Only the first path is used, matching max_photos 1; it is kept in picturePath
                // both for the upload and for showing the local image afterwards.
                picturePath = photos[0];
                uploadPhoto();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }

    }

    // 要上传图片的路径
    private String picturePath;

    public void uploadPhoto() {
        if (TextUtils.isEmpty(picturePath)) {
            return;
        }
        showLoading();
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(picturePath);
        // A missing or empty file ends the upload silently after closing the loading dialog.
        if (!FileUploader.isFileNonEmpty(picturePath)) {
            DialogUtils.dismissDialog();
            return;
        }

        FileUploader uploader = new FileUploader();
        FileUploader.UploadCallback callback = new FileUploader.UploadCallback() {

            @Override
            public void onResult(JSONObject obj) {
                // A null result is reported as a network failure.
                if (obj == null) {
                    DialogUtils.dismissDialog();
                    AppUtil.showToast(ACMyInfo.this, "您的网络原因导致上传失败,请重试");
                } else {
                    try {
                        switch (obj.getInt("errno")) {
                            case 0:
                                JSONArray data = obj.getJSONArray("data");
                                // An empty URL list counts as a failure even with errno 0; the
                                // return still runs the finally block, which closes the dialog.
                                if (data.length() == 0) {
                                    AppUtil.showToast(ACMyInfo.this, "亲,您的网络原因导致上传失败,请重试");
                                    return;
                                }
                                // The first returned URL becomes the local avatar, the view shows
                                // the picked file decoded as RGB_565 at once, and the URL is then
                                // saved to the profile.
                                AppConfig2.setAvatar(data.getString(0));
                                user_head_pic.setImageBitmap(BitmapUtils.decodeFileSampled(new File(picturePath), Bitmap.Config.RGB_565));
                                submitInfo("avatar", data.getString(0));
                                break;
                            // Nonzero codes map to fixed messages; unknown codes only close the
                            // dialog.
                            case 5:
                                AppUtil.showToast(ACMyInfo.this, "亲,服务器端错误,请重试");
                                break;
                            case 4:
                                AppUtil.showToast(ACMyInfo.this, "亲,你的网速太慢了,换个好的环境试试吧");
                                break;
                            case 3:
                                AppUtil.showToast(ACMyInfo.this, "照片格式不对");
                                break;
                            case 2:
                                AppUtil.showToast(ACMyInfo.this, "照片不能超过512KB");
                                break;
                            case 1:
                                AppUtil.showToast(ACMyInfo.this, "不能上传空白照片");
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        Logger.logException(e);
                    } finally {
                        DialogUtils.dismissDialog();
                    }
                }

            }
        };
        uploader.uploadPhotos(ACMyInfo.this, photos, true, callback);
    }

    /**
     * 发送刷新主界面的广播
     */
    private void sendRefreshBroadcast() {
        // Sent after each accepted field update so receivers of REFRESH_MINE can reload.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("com.evvotix.yoyo.action.REFRESH_MINE");
        manager.sendBroadcast(intent);
    }

    /**
     * @param field 需要修改的字段
     * @param value 需要修改的值
     */

    private void postInfoField(final String field, final String value) {
        // A failure response shows errmsg; a success whose data is not 1 changes nothing locally
        // and shows no message.
        ApiClient client = new ApiClient(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleInfoResponse(response);
            }

            public void handleInfoResponse(JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    int state = JsonHelper.optInt(response, "data");
                    if (state == 1) {
                        // Only these fields are stored locally; an avatar update reaches the
                        // default branch because AppConfig2.setAvatar already ran before
                        // submission, and the views still refresh.
                        switch (field) {
                            case "nick":
                                AppConfig2.setNick(value);
                                textViews.get(1).setText(AppConfig2.getNick());
                                break;
                            case "gender":
                                // gender and height are parsed as integers, so their submitted
                                // values must be numeric.
                                AppConfig2.setGender(Integer.parseInt(value));
                                break;
                            case "birthday":
                                AppConfig2.setBirthday(value);
                                break;
                            case "height":
                                AppConfig2.setHeight(Integer.parseInt(value));
                                break;
                            case "init_weight":
                                AppConfig2.setInitWeight(value);
                                break;
                            default:
                                break;
                        }
                        refreshViews();
                        sendRefreshBroadcast();
                    }
                } else {
                    AppUtil.showToast(ACMyInfo.this, response.optString("errmsg"));
                }

            }
        });
        client.updateUserInfoField(field, value);
    }

    /**
     * Listens on the local broadcast manager for REFRESH_INFO, whose extra under the same key
     * carries the new nickname, and passes it on as a nick update.
     */
    public class MineInfoBR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action becomes an empty string so the equals check cannot throw.
            String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
            if (action.equals("com.evvotix.yoyo.action.REFRESH_INFO")) {
                String nickName = intent.getStringExtra("com.evvotix.yoyo.action.REFRESH_INFO");
                submitInfo("nick", nickName);
            }
        }

        public void register(Context mContext) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvotix.yoyo.action.REFRESH_INFO");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(this, filter);
        }

        public void unregister(Context mContext) {
            try {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
            } catch (IllegalArgumentException filterException) {
            }
        }
    }

    /**
     * Scratch value for the gender dialog: 1 or 2 once chosen, 0 until then; it is reloaded from
     * AppConfig2 each time the dialog opens.
     */
    int gender = 0;
}
