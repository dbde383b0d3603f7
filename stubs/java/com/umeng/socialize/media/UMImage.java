// Stand-in for the Umeng share SDK (not served by any registry): the image attached to a share,
// given as a URL, a bitmap or a resource id. It only keeps what it was given.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final String url;
    private final Bitmap bitmap;
    private final int resId;

    public UMImage(Context context, String url) {
        this(url, null, 0);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(null, bitmap, 0);
    }

    public UMImage(Context context, int resId) {
        this(null, null, resId);
    }

    private UMImage(String url, Bitmap bitmap, int resId) {
        this.url = url;
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /** The URL the image was made from, or null when it came from a bitmap or a resource. */
    public String toUrl() {
        return url;
    }

    @Override
    public String toString() {
        if (url != null) {
            return "UMImage(url=" + url + ")";
        }
        if (bitmap != null) {
            return "UMImage(bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
        }
        return "UMImage(res=" + resId + ")";
    }
}
