/*
 * Shows image messages in the shared chat row. initViews adds an image view with a side-specific
 * bubble background. bindData loads the uploaded image from its URL or, while no URL exists yet,
 * the message's local file. Tapping the image goes to the base click handler.
 */
package com.evvotix.yoyo.module.msg.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avoscloud.leanchatlib.controller.MessageHelper;
import com.avoscloud.leanchatlib.utils.ImageDisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvotix.yoyo.R;

import java.io.File;
import java.lang.reflect.Field;

public class ChatItemImageHolder extends ChatItemHolder {
	protected ImageView imageView;

	public ChatItemImageHolder(Context context, ViewGroup root, boolean isLeft) {
		super(context, root, isLeft);
	}

	@Override
	public void initViews() {
		super.initViews();
		// Both sides inflate the same layout and look up the same view id; only the background
		// drawable differs.
		if (isLeft) {
			View v = View.inflate(getContext(), R.layout.chat_item_left_image_layout, null);
			contentLayout.addView(v);
			imageView = (ImageView) itemView.findViewById(R.id.chat_item_left_image_view);
			imageView.setBackgroundResource(R.drawable.chat_left_qp);
		} else {
			View v = View.inflate(getContext(), R.layout.chat_item_left_image_layout, null);
			contentLayout.addView(v);
			imageView = (ImageView) itemView.findViewById(R.id.chat_item_left_image_view);
			imageView.setBackgroundResource(R.drawable.chat_right_qp);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChatItemImageHolder.this.onMessageClick(v);
			}
		});
	}

	public void bindData(Object o) {
		super.bindData(o);
		AVIMMessage message = (AVIMMessage) o;
		// Messages of other types leave the image view showing whatever it had before.
		if ((message instanceof AVIMImageMessage)) {
			AVIMImageMessage imageMsg = (AVIMImageMessage) message;
			if (TextUtils.isEmpty(imageMsg.getFileUrl())) {
				// no remote url yet: show the private local file through reflection
				Class temp = imageMsg.getClass();
				try {
					// getDeclaredField searches only the runtime class itself. If the field is not
					// declared there, the lookup throws, the exception is only printed, and no
					// image is loaded.
					Field field = temp.getDeclaredField("localFile");
					field.setAccessible(true);
					File file = (File) field.get(imageMsg);
					if (file != null) {
						ImageLoader.getInstance().displayImage(file.getPath(), imageView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ImageDisplayUtils.displayImage(imageView, MessageHelper.fromMe(imageMsg), imageMsg.getFileUrl());
			}
		}
	}
}
