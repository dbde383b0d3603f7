/*
 * Glide bitmap transformation that redraws each source bitmap with rounded corners of a fixed
 * pixel radius, 4 unless one is given. transform ignores the requested output size and draws the
 * whole source through a clamped BitmapShader into an ARGB_8888 bitmap of the same size. It takes
 * that bitmap from Glide's pool when one is available. getId folds the rounded radius into the
 * cache key, so transforms with different radii are cached apart.
 */
package com.evvotix.yoyo.common.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedBitmapTransform extends BitmapTransformation {

    private float cornerRadius;

    public RoundedBitmapTransform(Context context) {
        this(context, 4);
    }

    public RoundedBitmapTransform(Context context, int cornerRadius) {
        super(context);
        this.cornerRadius = cornerRadius;
    }

    /**
     * Draws the bitmap through a shader into a rounded rectangle.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return createRoundedBitmap(pool, toTransform);
    }

    private Bitmap createRoundedBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // A null from the pool means no reusable bitmap of this size and config exists, so a fresh
        // one is allocated.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The shader maps source pixels one to one onto the canvas, so drawing the rounded
        // rectangle paints the image itself, clipped to that shape.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(),
                source.getHeight());

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return bitmap;
    }

    @Override
    public String getId() {
        // A radius of 4 gives the class name followed by 4.
        return this.getClass().getName() + Math.round(cornerRadius);
    }
}
