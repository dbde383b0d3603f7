/*
 * Collects the first sign-up step: nickname, gender, birthday and an optional avatar photo. Each
 * edit is written straight into AppConfig2, so the next step reads these values from there and not
 * from this screen. The gender handlers store the code (1 male, 2 female) and show a default
 * avatar for that gender while no photo exists. A photo is picked through an intent, and its path
 * is kept in photoPath and previewed. Next checks the nickname, uploads the photo if there is one,
 * stores the returned avatar URL, then saves the nickname and opens ACFillUserInfo_2.
 */
package com.evvotix.yoyo.module.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.FileUploader;
import com.evvotix.yoyo.common.util.bitmap.BitmapUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACFillUserInfo_1 extends BaseACCompat {
    /**
     * Passed to cancelPendingRequests in onDestroy.
     */
    private static final String TAG = ACFillUserInfo_1.class.getSimpleName();

    @Bind(R.id.et_nick)
    EditText mNick;

    @Bind(R.id.btn_next)
    Button mBtnNext;

    @Bind(R.id.avatar)
    Avatar mAvatar;

    @Bind(R.id.rg_gender_male)
    RadioButton mRbGenderMale;

    @Bind(R.id.rg_gender_female)
    RadioButton mRbGenderFemale;

    @Bind(R.id.tv_birthday)
    TextView mTextBirthday;

    /**
     * Local path of the picked photo, empty until one is chosen. Its presence decides whether Next
     * uploads first and whether a gender change may replace the avatar image.
     */
    private String photoPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_fill_user_info_1);
        ButterKnife.bind(this);

        // The stored birthday is overwritten on every creation, so the picker opens at this date
        // unless it is changed in this session.
        AppConfig2.setBirthday("1990-10-01");
        if (!TextUtils.isEmpty(AppConfig2.getNick()))
            mNick.setText(AppConfig2.getNick());

        // A gender of 0 is taken as unset and becomes female. The setChecked calls below run after
        // ButterKnife.bind, so they fire the OnCheckedChanged handlers, which set the text colours
        // and may set a default avatar.
        if (AppConfig2.getGender() == 0) {
            AppConfig2.setGender(2);   //userGender  2 is female
        }
        mRbGenderMale.setChecked((AppConfig2.getGender() == 1));
        mRbGenderFemale.setChecked((AppConfig2.getGender() == 2));

        // This runs after the handlers, so a stored avatar replaces any default image they set.
        mAvatar.setAvatar(AppConfig2.getAvatar());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalApplication.getInstance2().cancelPendingRequests(TAG);
    }

    @OnCheckedChanged(R.id.rg_gender_male)
    public void onRgGenderChangeMale(CompoundButton button, boolean checked) {
        if (checked) {
            // The gender's default image is used only when there is neither a stored avatar nor a
            // picked photo.
            if (TextUtils.isEmpty(AppConfig2.getAvatar()) && TextUtils.isEmpty(photoPath))
                mAvatar.setImageResource(R.mipmap.avatar_default_male);
            AppConfig2.setGender(1);
            mRbGenderMale.setTextColor(getResources().getColor(R.color.text_color_blue));
        } else {
            mRbGenderMale.setTextColor(getResources().getColor(R.color.text_color_hint));
        }
    }

    @OnCheckedChanged(R.id.rg_gender_female)
    public void onRgGenderChangeFemale(CompoundButton button, boolean checked) {
        if (checked) {
            if (TextUtils.isEmpty(AppConfig2.getAvatar()) && TextUtils.isEmpty(photoPath))
                mAvatar.setImageResource(R.mipmap.avatar_default_female);
            AppConfig2.setGender(2);
            mRbGenderFemale.setTextColor(getResources().getColor(R.color.text_color_pink));
        } else {
            mRbGenderFemale.setTextColor(getResources().getColor(R.color.text_color_hint));
        }
    }

    @OnClick(R.id.btn_take_photo)
    public void takePhoto() {
        // Request code 99 is matched in onActivityResult. The extras ask for one cropped photo.
        Intent it = new Intent("com.evvotix.yoyo.ACTION_PICK");
        it.putExtra("max_photos", 1);
        it.putExtra("crop", true);
        startActivityForResult(it, 99);
    }

    @OnClick(R.id.ll_birthday)
    public void setBirthday() {
        View view = View.inflate(this, R.layout.item_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // Months count from zero as in Calendar and DatePicker, so 9 is October and these defaults
        // equal 1990-10-01.
        int year = 1990, month = 9, day = 1;
        String birth = AppConfig2.getBirthday();
        // "0000-00-00" is handled like an empty birthday and keeps the defaults.
        if (!TextUtils.isEmpty(birth) && !"0000-00-00".equals(birth)) {
            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
            Date date = null;
            try {
                date = format.parse(birth);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        datePicker.init(year, month, day, null);
        AlertDialog.Builder builder = null;
        // The constructor that takes a theme needs API 11, so older devices use the plain builder.
        if (Build.VERSION.SDK_INT > 10) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setView(view);
        builder.setTitle("选择生日");

        // The upper limit is the current time, so no future date can be picked.
        datePicker.setMaxDate(new Date().getTime());
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = datePicker.getYear();
                        // getMonth is zero-based. For example, year 1990, getMonth 1 and day 5
                        // become month 2 and the padded text "1990-02-05".
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();

                        StringBuilder builder = new StringBuilder();
                        builder.append(String.valueOf(year)).append('-')
                                .append(month < 10 ? ("0" + month) : month).append('-')
                                .append(day < 10 ? ("0" + day) : day);
                        AppConfig2.setBirthday(builder.toString());

                        mTextBirthday.setText(AppConfig2.getBirthday());
                    }
                }).setNeutralButton("取消", null);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 99: {
                    // data can be null even when the result is OK, and then nothing changes.
                    if (null != data) {
                        String[] paths = data.getStringArrayExtra("photos");
                        loadPhotoFromPaths(paths);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the first path is used. photoPath is set before decoding, so it keeps the path even if
     * decoding throws. Decoding is sampled and uses RGB_565 to keep the preview bitmap small.
     */
    private void loadPhotoFromPaths(String[] paths) {
        try {
            if (paths != null && paths.length > 0) {
                photoPath = paths[0];
                Bitmap bmp = BitmapUtils.decodeFileSampled(new File(photoPath), Bitmap.Config.RGB_565);
                mAvatar.setImageBitmap(bmp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_next)
    public void uploadHead() {
        final String nick = mNick.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            AppUtil.showToast(this, "昵称不能为空");
            mNick.requestFocus();
            return;
        }
        // Without a picked photo, the upload is skipped and the nickname is saved directly.
        if (!TextUtils.isEmpty(photoPath)) {
            showLoading();
            ArrayList<String> paths = new ArrayList<>();
            paths.add(photoPath);
            // If the file check fails, the loading dialog is closed and the method returns with no
            // message.
            if (!FileUploader.isFileNonEmpty(photoPath)) {
                DialogUtils.dismissDialog();
                return;
            }

            new FileUploader().uploadPhotos(this, paths, true,
                    new FileUploader.UploadCallback() {

                        @Override
                        public void onResult(JSONObject data) {
                            if (null == data) {
                                AppUtil.showToast(ACFillUserInfo_1.this, "您的网络原因导致上传失败,请重试");
                                DialogUtils.dismissDialog();
                                return;
                            }
                            try {
                                // errno 0 means success with a "data" array whose first element
                                // becomes the avatar. Codes 1 to 5 each show a message, and any
                                // other code shows nothing.
                                int errno = data.getInt("errno");
                                switch (errno) {
                                    case 0:
                                        JSONArray array = data.getJSONArray("data");
                                        if (array.length() == 0) {
                                            AppUtil.showToast(ACFillUserInfo_1.this, "您的网络原因导致上传失败，请重试");
                                        } else {
                                            AppConfig2.setAvatar(array.getString(0));
                                            // saveNickname may start step 2 and finish this
                                            // activity. The finally block still closes the dialog
                                            // afterwards.
                                            saveNickname(nick);
                                        }
                                        break;
                                    case 1:
                                        AppUtil.showToast(ACFillUserInfo_1.this, "不能上传空白照片");
                                        break;
                                    case 2:
                                        AppUtil.showToast(ACFillUserInfo_1.this, "照片不能超过512KB");
                                        break;
                                    case 3:
                                        AppUtil.showToast(ACFillUserInfo_1.this, "照片格式不对");
                                        break;
                                    case 4:
                                        AppUtil.showToast(ACFillUserInfo_1.this, "亲,你的网速太慢了，换个好的环境试试吧");
                                        break;
                                    case 5:
                                        AppUtil.showToast(ACFillUserInfo_1.this, "亲,您的网络原因上传失败，请重试");
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block runs on every path through the try, including
                                // a JSONException, so the loading dialog never stays open after a
                                // response.
                                DialogUtils.dismissDialog();
                            }
                        }
                    });
        } else {
            saveNickname(nick);
        }
    }

    private void saveNickname(String nick) {
        if (!TextUtils.isEmpty(nick)) {
            // The limit is on display length. The message gives 20 Latin or 10 Chinese characters
            // as the maximum.
            if (CommonUtils.getDisplayLength(nick) > 20) {
                AppUtil.showToast(ACFillUserInfo_1.this, "昵称不能太长，最多20个英文、10个中文字符");
                mNick.selectAll();
                return;
            }
            AppConfig2.setNick(nick);
            // This activity finishes, so step 2's back action creates a new instance of it, which
            // runs onCreate again.
            Intent it = new Intent(this, ACFillUserInfo_2.class);
            startActivity(it);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

                // Back from the first step ends the session: it logs out, sends the logout action
                // both locally and system-wide, and opens the login screen.
                CommonUtils.logout();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
                sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
                startActivity(new Intent(this, ACLogin.class));
                finish();
    }
}
