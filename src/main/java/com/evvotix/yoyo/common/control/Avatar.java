package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A user's round avatar, loaded from its url.
 */
public class Avatar extends ImageView {

    public Avatar(Context context) {
        super(context);
    }

    public Avatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the avatar at url; an empty url keeps the current image. */
    public void setAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(getContext()).load(url).transform(new CircleTransform2(getContext())).into(this);
    }
}
