/*
 * Decodes bitmaps from files or app assets. When memory runs out, it retries with a doubled sample
 * size so the image decodes at a smaller scale. File decoding starts at half resolution, and asset
 * decoding starts at the caller's sample size. Both give up once the sample size would pass 256
 * and then return null. Asset decoding also stops early on a null decode or a read error.
 */
package com.wq.runlibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图像工具类
 */
public class ImageTool {

    /**
     * 通过文件的路径读取位图文件 ARGB_8888
     *
     * @param file
     * @return 位图文件
     */
    public static Bitmap decodeFile(File file) {

        return decodeFile(file, Bitmap.Config.ARGB_8888);
    }

    /**
     * 通过Config设置，读取一个位图文件
     *
     * @param path
     * @param preferredConfig
     * @return 位图文件
     */
    public static Bitmap decodeFile(String path, Bitmap.Config preferredConfig) {

        File file = new File(path);

        return decodeFile(file, preferredConfig);
    }

    /**
     * 通过文件的路径读取位图文件
     *
     * @param file
     * @param preferredConfig
     * @return 位图文件
     */
    public static Bitmap decodeFile(File file, Bitmap.Config preferredConfig) {

        Bitmap b = null;
        int sSize = 2;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This is a bounds-only pass. It fills outWidth and outHeight without allocating any
        // pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getPath(), options);
        int width = options.outWidth;
        int height = options.outHeight;

        options.inPreferredConfig = preferredConfig;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sSize;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // 内存不足时加大采样率重试
        do {
            // sSize runs one step ahead of inSampleSize. Decodes are tried at sample sizes 2, 4
            // and so on up to 256, eight tries in all, and the loop ends when sSize reaches 512.
            sSize *= 2;

            try {
                b = BitmapFactory.decodeFile(file.getPath(), options);
            } catch (OutOfMemoryError oe) {
                // Only an OutOfMemoryError raises the sample size. A null result without an error
                // retries with unchanged options until sSize passes 256.
                options.inSampleSize = sSize;
            }

        } while (b == null && sSize <= 256);

        return b;
    }

    /**
     * getBitMapFromAsset:
     * 从asset中获取Bitmap 对应的高清大图的开发方案
     */
    public static Bitmap getBitMapFromAsset(Context context, String name, int sampleSize, Bitmap.Config preferredConfig) {

        int SIZE = sampleSize;

        BitmapFactory.Options opts2 = new BitmapFactory.Options();
        Bitmap b = null;
        opts2.inPreferredConfig = preferredConfig;
        opts2.inJustDecodeBounds = false;
        opts2.inSampleSize = sampleSize;
        opts2.inPurgeable = true;
        opts2.inInputShareable = true;

        do {
            //加载大图 根据手机的情况进行开发
            InputStream is = null;
            try {
                is = context.getAssets().open(name);
                b = BitmapFactory.decodeStream(is, null, opts2);
                if (b == null) {
                    // A null decode ends the loop at once instead of retrying at a smaller scale,
                    // and an IOException does the same.
                    break;
                }
            } catch (OutOfMemoryError oe) {
                // With sampleSize 1, the tries run 1, 2, 4 and so on up to 256. A starting size
                // above 256 gets only one attempt.
                SIZE *= 2;
                opts2.inSampleSize = SIZE;
            } catch (IOException ioe) {
                break;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } while (b == null && SIZE <= 256);

        return b;

    }
}
