// Stand-in for the AMap map SDK (see com.amap.api.maps.AMap): a marker icon, either a drawn
// bitmap or a drawable resource id.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The drawn icon, or null for a resource icon. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public String toString() {
        return bitmap != null
                ? "BitmapDescriptor(" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")"
                : "BitmapDescriptor(res=" + resourceId + ")";
    }
}
