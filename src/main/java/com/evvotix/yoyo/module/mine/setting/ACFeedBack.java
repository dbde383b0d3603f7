/*
 * Lets the user type feedback and send it with the token as a POST to Misc/FeedBack; success
 * closes the screen. On open it requests a group QR code image and shows it. The user can save
 * that image to the gallery through a confirm dialog. Another button opens the group in QQ or
 * copies its number. A TextWatcher keeps the send button enabled only while text is present.
 */
package com.evvotix.yoyo.module.mine.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ACFeedBack extends BaseACCompat implements TextWatcher {

	private static final String TAG = "ACFeedBack";

	/**
	 * Order follows the ids: 0 left, 1 title, 2 send button; later code relies on index 2.
	 */
	@Bind({R.id.title_bar_left_tv, R.id.title_bar_center_tv, R.id.title_bar_right_tv })
	List<TextView> textViews;

	@Bind(R.id.feedback_edit)
	EditText feed_edit;
	@Bind(R.id.iv_qrc)
	ImageView mImageViewQRC;

	/**
	 * Null until Glide delivers the QR image; saveImage does nothing until then.
	 */
	Bitmap qrBitmap = null;

	/**
	 * Kept so a repeated tap dismisses the earlier dialog before a new one is shown.
	 */
	CustomDialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fr_setting_feedback);
		ButterKnife.bind(this);

		textViews.get(0).setVisibility(View.VISIBLE);
		textViews.get(1).setText(getResources().getString(R.string.feedback));
		textViews.get(2).setText(getResources().getString(R.string.setting_feedback_sub));

		// Starts disabled and grey; afterTextChanged switches it as text appears or vanishes.
		textViews.get(2).setEnabled(false);
		textViews.get(2).setTextColor(getResources().getColor(R.color.user_info_item_right_text));

		feed_edit.addTextChangedListener(this);
		feed_edit.requestFocus();
		feed_edit.setFocusable(true);

		loadQRCode();
	}

	@OnClick(R.id.tv_save_qrcode)
	public void saveImage(){

		if(qrBitmap!=null){
			final CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
			builder.setDividerVisible(true)
					.setTitleHidden(false)
					.setMessage("是否保存二维码到本地?");

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int buttonIndex) {
					dialog.cancel();

					// Null title and description; insertImage returns null when saving fails,
					// which selects the failure toast.
					String savedUri = MediaStore.Images.Media.insertImage(getContentResolver(),
							qrBitmap, null, null);
					if (savedUri != null) {
						AppUtil.showToastSafe("二维码保存成功");
					} else {
						AppUtil.showToastSafe("二维码保存失败");
					}
				}
			});

			builder.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
						}
					});
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			dialog = builder.createWhite();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessageGravity(Gravity.CENTER);
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	@OnClick(R.id.title_bar_left_iv)
	public void onbackclick(View v) {
		this.finish();
	}

	@OnClick(R.id.tv_add_wx_group)
	public void joinQQQun(View v) {
		// With QQ installed, the group number from fans_group goes into a QQ deep link. Otherwise
		// the number is copied so it can be pasted by hand.
		if (AppState.qqInstalled) {
			String url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin="+getResources().getString(R.string.fans_group)+"&card_type=group&source=qrcode";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			copyToClipboard(getResources().getString(R.string.fans_group), this);
			Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
		}

	}

	@SuppressWarnings("deprecation")
	public static void copyToClipboard(String text, Context context) {

		ClipboardManager clipboard =  (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

		// Uses the older setText API, hence the suppressed deprecation warning; surrounding spaces
		// are trimmed.
		clipboard.setText(text.trim());
	}

	@OnClick(R.id.title_bar_right_tv)
	public void isGetBack(TextView v) {
		CommonUtils.hideKeyboard(v);
		switch (v.getId()) {
		case R.id.title_bar_right_tv:
			String content = feed_edit.getText().toString();
			// Only the empty string is refused; whitespace-only text is sent as is.
			if (!TextUtils.isEmpty(content)) {
				submitFeedback("content", content);
			} else {
				AppUtil.showToast(this, "反馈信息不能为空哦!");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Body is {token, key: val} plus the common parameters. A JSONException is only printed, and
	 * the request goes out with whatever was put.
	 */
	private void submitFeedback(String key, String val) {
		JSONObject text = new JSONObject();
		try {
			text.put("token", AppState.getSysToken());
			text.put(key, val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		GzipJsonRequest request = new GzipJsonRequest(Request.Method.POST, AppConfig2.baseUrl
				+ "/Misc/FeedBack", CommonUtils.addCommonParams(text),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// When checkSession returns false the response is dropped here without
							// any toast.
							if (!CommonUtils
									.checkSession(ACFeedBack.this, response)) {
								return;
							}

							// errno 0 closes the screen; any other value shows errmsg, and
							// exceptions while handling show the generic server error string.
							switch (response.optInt("errno")) {
							case 0:
								DialogUtils.dismissDialog();
								AppUtil.showToastSafe(ACFeedBack.this,"反馈成功");
								ACFeedBack.this.finish();
								break;
							default:
							        AppUtil.showToast(ACFeedBack.this,response.optString("errmsg"));
								break;
							}
						} catch (Exception e) {
							Logger.error(TAG, e.toString());
							AppUtil.showToast(ACFeedBack.this,getResources().getString(R.string.http_error_server));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtil.showToast(ACFeedBack.this,VolleyErrors.getErrorMessage(error));
					}
				});
		// Tagged with TAG in the application's shared request queue.
		GlobalApplication.getInstance2().addToRequestQueue(request, TAG);
	}

	// --TextWatcher------
	public void afterTextChanged(Editable editable) {
		// Mirrors the initial state from onCreate: enabled with the title color for any text,
		// disabled and grey when empty.
		if (!TextUtils.isEmpty(editable.toString())) {
			textViews.get(2).setEnabled(true);
			textViews.get(2).setTextColor(getResources().getColor(R.color.text_color_top_bar_title));
		} else {
			textViews.get(2).setEnabled(false);
			textViews.get(2).setTextColor(getResources().getColor(R.color.user_info_item_right_text));
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
	        int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	// ---TextWatcher----
	public void loadQRCode() {
		// On success the string in data goes to Glide as the image source, decoded as a bitmap
		// fitted to center. The result is kept for saving and shown. A failed response leaves the
		// view unchanged.
		ApiClient apiClient = new ApiClient(this, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject reponse) {
				if(JsonHelper.isSuccess(reponse)){
					Glide.with(GlobalApplication.getInstance2()).
							load(reponse.optString("data")).asBitmap().
							fitCenter().placeholder((Drawable) null).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							qrBitmap = resource;
							mImageViewQRC.setImageBitmap(qrBitmap);
						}
					});
				}
			}
		});
		// Starts the request; the listener above runs when it answers.
		apiClient.getWechatGroupQrcode();
	}
}
