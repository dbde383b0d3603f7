package com.avoscloud.leanchatlib.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows a chat image from its url. */
public class ImageDisplayUtils {

    public static void displayImage(ImageView imageView, boolean fromMe, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
