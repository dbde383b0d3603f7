/*
 * Static helpers that decode Android bitmaps from files, assets and raw resources and derive new
 * bitmaps from them: grayscale, rounded corners, rotation, scaling and cropping. The decoders
 * start from a sample size and retry at double that size after each OutOfMemoryError, up to a
 * limit of 256. File decoding first reads only the image bounds and picks its starting size from
 * half the screen dimensions. Many transforms recycle their input once the new bitmap is drawn, so
 * callers must drop the reference they passed in and use only the returned bitmap; scale,
 * cropSquare and cropByRatio leave the input alone.
 */
package com.evvotix.yoyo.common.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Half the screen size, read once when the class loads; decodeFileSampled measures an image
     * against these values to choose its starting sample size.
     */
    private final static int halfScreenHeight = AppConfig2.getScreenHeight() / 2;
    private final static int halfScreenWidth = AppConfig2.getScreenWidth() / 2;

    /**
     * Draws the source through a zero-saturation color matrix into a new RGB_565 bitmap, which has
     * no alpha channel, so any transparency is lost. The source is recycled afterwards and must
     * not be used again; null gives null.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        Bitmap bm = null;

        if (bmpOriginal != null) {
            int height = bmpOriginal.getHeight();
            int width = bmpOriginal.getWidth();

            bm = Bitmap.createBitmap(width, height, Config.RGB_565);
            Canvas c = new Canvas(bm);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            c.drawBitmap(bmpOriginal, 0, 0, paint);

            if (!bmpOriginal.isRecycled()) {
                bmpOriginal.recycle();
            }
        }

        return bm;
    }

    /**
     * Both steps recycle their input, so the passed bitmap and the intermediate gray copy are both
     * released and only the result is usable.
     */
    public static Bitmap grayscaleRoundCorners(Bitmap bm, int roundPx) {
        return roundCorners(toGrayscale(bm), roundPx);
    }

    public static Bitmap roundCorners(Bitmap bitmap, int roundPx) {
        return roundCornersWithRecycle(bitmap, roundPx, true);
    }

    /**
     * Paints an opaque rounded rectangle and then the source with SRC_IN, which keeps source
     * pixels only where the rectangle was drawn, so the corners are transparent in the ARGB_8888
     * output. The source and destination rects are equal, so nothing is scaled. The input is
     * recycled only when recycle is true.
     */
    public static Bitmap roundCornersWithRecycle(Bitmap bitmap, int roundPx, boolean recycle) {

        Bitmap output = null;

        if (bitmap != null) {

            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();

            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPX = roundPx;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            // Only the color's full alpha matters here, because SRC_IN discards the rectangle's
            // RGB and keeps the bitmap's.
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            if (!bitmap.isRecycled() && recycle) {
                bitmap.recycle();
            }
        }

        return output;
    }

    /**
     * The radius is a fifth of the width, so a bitmap 100 px wide gets 20 px corners. The input is
     * recycled and the rounded copy returned; null passes through.
     */
    public static Bitmap roundCornersDefault(Bitmap bm) {
        if (bm != null) {
            int roundPx = bm.getWidth() / 5;
            bm = roundCorners(bm, roundPx);
        }
        return bm;
    }

    /**
     * roundCorners recycles the drawable's own bitmap, so the old drawable must not be drawn after
     * this call.
     */
    public static BitmapDrawable roundDrawableCorners(BitmapDrawable bd, int roundPx) {
        if (bd != null) {
            Bitmap bm = bd.getBitmap();
            return new BitmapDrawable(roundCorners(bm, roundPx));
        }
        return bd;
    }

    /**
     * Scales to a fixed 120x120 without filtering and uses half the width (60) as the radius,
     * which turns the square into a circle; the bitmap from createScaledBitmap is recycled after
     * rounding.
     */
    public static BitmapDrawable roundAvatarDrawable(BitmapDrawable bd) {
        if (bd != null) {
            Bitmap bm = Bitmap.createScaledBitmap(bd.getBitmap(), 120, 120, false);
            return new BitmapDrawable(roundCorners(bm, bm.getWidth() / 2));
        }
        return bd;
    }

    /**
     * Uses the same fixed 120x120 scaling with a 24 px radius, a fifth of 120.
     */
    public static BitmapDrawable roundDrawableCornersDefault(BitmapDrawable bd) {
        if (bd != null) {
            Bitmap bm = Bitmap.createScaledBitmap(bd.getBitmap(), 120, 120, false);
            return new BitmapDrawable(roundCorners(bm, bm.getWidth() / 5));
        }
        return bd;
    }

    public static Bitmap decodeFile(File f) {
        return decodeFileSampled(f, Config.ARGB_8888);
    }

    public static Bitmap decodeFile(String path, Config config) {
        return decodeFileSampled(new File(path), config);
    }

    public static Bitmap decodeFileSampled(File f, Config config) {

        Bitmap bm = null;

        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        final BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);

        // Example: a 4000x3000 image with half-screen 540x960 gives ratios 7.4 and 3.1. The
        // smaller, cut to int 3, has a log2 of 1.58, floored to 1, so the sample size is 2. If the
        // bounds can't be read, the ratio is not above 1 and the max clamps it, giving 1.
        final int width = o.outWidth;
        final int height = o.outHeight;

        // largest power of two that keeps the image at least half the screen size
        int sampleSize = (int) Math.pow(2,
                Math.floor(Math.log((int) Math.max(1d, Math.min((double) width / halfScreenWidth, (double) height / halfScreenHeight))) / Math.log(2)));

        o.inPreferredConfig = config;
        o.inJustDecodeBounds = false;
        o.inSampleSize = sampleSize;
        o.inPurgeable = true;
        o.inInputShareable = true;

        // The local sampleSize runs one step ahead of inSampleSize. The first attempt decodes at
        // the computed size, and each OutOfMemoryError moves the option up to the already-doubled
        // value. Starting at 2, attempts use 2, 4, 8 and so on; the loop stops on success or once
        // the counter passes 256, returning null if nothing decoded.
        do {
            sampleSize *= 2;
            try {
                bm = BitmapFactory.decodeFile(f.getPath(), o);
            } catch (OutOfMemoryError e) {
                o.inSampleSize = sampleSize;
            }
        } while (bm == null && sampleSize <= 256);

        return bm;

    }

    /**
     * Decodes an asset image, doubling the sample size on OutOfMemoryError.
     *
     * @param config     解码的设置
     * @return 解码后的bitmap
     */
    public static Bitmap decodeAsset(String path, int sampleSize, Config config) {
        // Unlike decodeFileSampled, the caller picks the starting sample size and no bounds pass
        // is made.
        Bitmap bm = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // Each attempt reopens the asset because the previous decode consumed the stream, and
        // finally closes it whatever happened. With a start of 1, retries after OutOfMemoryError
        // use 2, 4, up to 256, and an error at 256 ends the loop with null.
        do {
            InputStream is = null;
            try {
                is = GlobalApplication.getInstance2().getAssets().open(path);
                bm = BitmapFactory.decodeStream(is, null, options);
                if (bm == null) {
                    // not a decodable image, retrying would never succeed
                    break;
                }
            } catch (OutOfMemoryError e) {
                options.inSampleSize = sampleSize *= 2;
            } catch (IOException e) {
                // the asset cannot be opened, retrying would never succeed
                break;
            } finally {
                closeQuietly(is);
            }
        }
        while (bm == null && sampleSize <= 256);

        return bm;
    }

    /**
     * Uses the same retry scheme as decodeAsset but reads a raw resource stream. There is no
     * IOException branch, so only a null decode or the 256 limit stops the retries, and exceptions
     * from openRawResource reach the caller.
     */
    public static Bitmap decodeResource(int resId, int sampleSize, Config config) {
        Bitmap bm = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;

        do {
            InputStream is = null;
            try {
                is = GlobalApplication.getInstance2().getApplicationContext().getResources().openRawResource(resId);
                bm = BitmapFactory.decodeStream(is, null, options);
                if (bm == null) {
                    // not a decodable image, retrying would never succeed
                    break;
                }
            } catch (OutOfMemoryError e) {
                options.inSampleSize = sampleSize *= 2;
            } finally {
                closeQuietly(is);
            }
        }
        while (bm == null && sampleSize <= 256);

        // Logs the final sample size and the decoded byte count, or 0 when decoding failed.
        Logger.info("mmmmkkkk", sampleSize + "," + (bm == null ? 0 : bm.getByteCount()));
        return bm;
    }

    /**
     * Close failures are swallowed because the decode result is already known and cannot be
     * affected.
     */
    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Rotates with filtering, and createBitmap sizes the result to the rotated bounds, so a
     * 200x100 bitmap rotated 90 becomes 100x200. The input is recycled afterwards.
     */
    public static Bitmap rotate(Bitmap bm, int degrees) {

        int width = bm.getWidth();
        int height = bm.getHeight();

        Matrix matrix = new Matrix();

        matrix.postRotate(degrees);

        Bitmap flip = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

        if (!bm.isRecycled()) {
            bm.recycle();
        }
        return flip;
    }

    /**
     * Scales by separate x and y factors to the exact target size, so aspect ratio is not kept:
     * 200x100 to 100x100 uses 0.5 and 1.0. On OutOfMemoryError the original bitmap is returned
     * unchanged; the input is never recycled here.
     */
    public static Bitmap scale(Bitmap bm, int width, int height) {

        int w = bm.getWidth();
        int h = bm.getHeight();

        Matrix matrix = new Matrix();

        matrix.postScale(width / (float) w, height / (float) h);

        Bitmap scale = bm;
        try {
            scale = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        } catch (OutOfMemoryError oom) {
            // keep the unscaled bitmap
        }

        Logger.info("mmmmkkkk", "" + scale.getByteCount());
        return scale;
    }

    /**
     * Cuts the centered square whose side is the shorter edge, so 400x300 gives a 300x300 crop
     * starting at x 50. Null gives null.
     */
    public static Bitmap cropSquare(Bitmap bm) {
        Bitmap resultBitmap = null;

        if (bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();

            int size = width > height ? height : width;

            int x = width > height ? (width - height) / 2 : 0;
            int y = width > height ? 0 : (height - width) / 2;

            resultBitmap = Bitmap.createBitmap(bm, x, y, size, size, null, false);
        }

        return resultBitmap;
    }

    /**
     * Portrait images keep their full width and get a height of width times ratio, capped at the
     * image height; landscape images ignore ratio and get a square. horizontal centers the
     * landscape square, otherwise it starts at the left; vertical centers the portrait band,
     * otherwise it starts at the top.
     */
    public static Bitmap cropByRatio(Bitmap bm, double ratio, boolean horizontal, boolean vertical) {

        Bitmap resultBitmap = null;

        if (bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();

            if (width > height) {
                ratio = 1.0d;
            }

            int size = width > height ? height : width;
            int destHeight = (int) (size * ratio) > height ? height : (int) (size * ratio);

            int x = width > height && horizontal ? (width - height) / 2 : 0;
            // The centered offset is capped so the band never runs past the bottom. For 300x600
            // with ratio 1.5 the band is 450 high and starts at 150; with ratio 1.8 it is 540 high
            // and starts at min(150, 60) = 60.
            int y = height > width && vertical ? Math.min((height - width) / 2, height - destHeight) : 0;

            resultBitmap = Bitmap.createBitmap(bm, x, y, size, destHeight, null, false);
        }

        return resultBitmap;

    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; an unreadable file, a missing tag
     * or any other orientation yields 0.
     */
    public static int readExifRotation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (exif == null) {
            return degree;
        }

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }

        return degree;

    }

    /**
     * If rotation runs out of memory, the original is returned unrotated. The original is recycled
     * only when a distinct bitmap came back, so the bitmap returned is never the one recycled
     * here.
     */
    public static Bitmap rotateAndRecycle(Bitmap original, int degree) {
        Matrix mtx = new Matrix();
        mtx.postRotate(degree);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), mtx, true);
        } catch (OutOfMemoryError e) {
            // fall back to the original bitmap below
        }

        if (bitmap == null) {
            bitmap = original;
        }

        if (original != bitmap) {
            original.recycle();
        }
        return bitmap;
    }
}
