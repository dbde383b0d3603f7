/*
 * Glide bitmap transformation that crops the centred square of the source and paints it as an
 * anti-aliased circle onto a new square ARGB_8888 bitmap, taken from the pool when one is
 * available. transform ignores the requested output size and passes straight to circleCrop, so the
 * result's side is the source's shorter edge.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆bitmap转换(依赖于bumptech的Glide框架)
 * 这是一个圆bitmap转换工具类.<br>
 */

public class CircleTransform2 extends BitmapTransformation {

    public CircleTransform2(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are unused; the result is always the shorter source edge squared.
        return circleCrop(pool, toTransform);
    }

    /**
     * 从图片中心裁出正方形并绘制为圆形
     */
    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The side is the shorter edge, and x and y centre the square; for example, a 300x200
        // source gives size 200, x 50 and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // TODO this could be acquired from the pool too
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // When pool.get returns null a new bitmap is created instead.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP keeps the shader from tiling, and because squared and result are both size by
        // size, the shader's pixels line up with the canvas one to one.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // With size 200, the circle is centred at (100, 100) with radius 100, touching all four
        // edges.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // The id is the class name, so every instance shares one cache key regardless of the
        // context it was built with.
        return getClass().getName();
    }
}
