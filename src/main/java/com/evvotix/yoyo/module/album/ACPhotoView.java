package com.evvotix.yoyo.module.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.bitmap.BitmapUtils;

/**
 * Full-screen preview of one photo. PhotoPickerAdapter starts it with the file path in "URL" and
 * "TYPE" 1 (a local file). A tap on the photo closes the screen.
 */
public class ACPhotoView extends BaseACCompat {

    public static final String KEY_URL = "URL";
    public static final String KEY_TYPE = "TYPE";

    private ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_photo_view);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String path = getIntent().getStringExtra(KEY_URL);
        Bitmap bitmap = path == null ? null : BitmapUtils.decodeFile(path, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        } else {
            photoView.setImageResource(R.mipmap.default_image_bg);
        }
    }
}
