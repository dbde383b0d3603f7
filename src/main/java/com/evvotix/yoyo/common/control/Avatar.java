package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;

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

    /** Loads the avatar at url, or shows the default one of the gender (female true) when url is empty. */
    public void setAvatarByGender(String url, boolean female) {
        if (TextUtils.isEmpty(url)) {
            setImageResource(female ? R.mipmap.avatar_default_female : R.mipmap.avatar_default_male);
        } else {
            setAvatar(url);
        }
    }
}
