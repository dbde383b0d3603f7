/*
 * Shows text messages whose JSON content nests the payload under attr.data, with an optional
 * action button on the left side. bindData displays data.text with emotions replaced. bindButton
 * shows the button when data.btn.text is non-empty and makes the whole content area open data.url,
 * rewritten by toYoyoUrl, as a view intent. The right side uses the plain text layout and has no
 * button.
 */
package com.evvotix.yoyo.module.msg.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.EmotionHelper;
import com.evvotix.yoyo.AppManager;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppConfig2;

import org.json.JSONObject;

public class ChatItemTextYoyoXiaomiHolder extends ChatItemHolder {

	protected TextView textView;
	protected TextView buttonView;

	public ChatItemTextYoyoXiaomiHolder(Context context, ViewGroup root, boolean isLeft) {
		super(context, root, isLeft);
	}

	@Override
	public void initViews() {
		super.initViews();
		if (isLeft) {
			View v = View.inflate(getContext(), R.layout.chat_item_left_text_layout_yoyoxiaomi, null);
			contentLayout.addView(v);

			textView = (TextView) itemView.findViewById(R.id.chat_left_text_tv_content);
			// This is set only on the left side; bindButton relies on it staying null on the right
			// to skip the button.
			buttonView = (TextView) itemView.findViewById(R.id.chat_btn);
		} else {
			View v = View.inflate(getContext(), R.layout.chat_item_right_text_layout, null);
			contentLayout.addView(v);
			textView = (TextView) itemView.findViewById(R.id.chat_right_text_tv_content);
		}
	}

	public void bindData(Object o) {
		super.bindData(o);
		AVIMMessage message = (AVIMMessage) o;
		try {
			JSONObject jobj = new JSONObject(message.getContent());
			// optJSONObject returns null when attr or data is missing, so a later call throws and
			// the catch below prints it.
			JSONObject dataObj = jobj.optJSONObject("attr").optJSONObject("data");
			textView.setText(EmotionHelper.replace(ChatManager.getInstance().getContext(), extractText(dataObj)));
			bindButton(dataObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String extractText(JSONObject dataObj) {
		String text = dataObj.optString("text");
		return text;
	}

	private void bindButton(JSONObject dataObj) {
		if (buttonView == null) {
			return;
		}
		String btnText = null;
		if (dataObj.optJSONObject("btn") != null) {
			btnText = dataObj.optJSONObject("btn").optString("text");
		}
		// The link target comes from data.url, not from the btn object.
		final String btnTargetUrl = dataObj.optString("url");

		if (!TextUtils.isEmpty(btnText)) {
			buttonView.setVisibility(View.VISIBLE);
			buttonView.setText(btnText);
			contentLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String realUrl = toYoyoUrl(btnTargetUrl);
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl)));
				}
			});
		} else {
			buttonView.setVisibility(View.GONE);
			// Holders are reused, so clearing the listener keeps an earlier message's link from
			// staying clickable.
			contentLayout.setOnClickListener(null);
		}
	}

	// maps http links to the app's yoyo:// scheme; yoyo:// links get the server host and the user token
	private String toYoyoUrl(String url) {
		String targetUrl = url;
		if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
			targetUrl = "yoyo://" + url.substring("http://".length());
		} else if (targetUrl.startsWith("yoyo://")) {
			if (targetUrl.contains("?")) {
				targetUrl += "&";
			} else {
				targetUrl += "?";
			}
			targetUrl += "token=" + AppManager.getToken();
			targetUrl = "yoyo://" + AppConfig2.BASE_URL.replace("http://", "") + "/"
					+ targetUrl.substring("yoyo://".length());
		}
		return targetUrl;
	}
}
