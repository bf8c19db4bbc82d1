/*
 * Prepares images for sharing. getBitmap decodes a file at a power-of-two downsample and then
 * scales it exactly to fit the box, bmpToByteArray turns a bitmap into PNG bytes, and compress
 * re-encodes a bitmap as JPEG at falling quality until it is within 32 KB.
 */
package com.selsavex.share.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    // 新浪微博缩略图的最大字节数
    private static final int MAX_THUMB_SIZE = 32 * 1024;

    /**
     * 读取图片, 缩放到 width x height 之内(保持比例)
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles while the halved image still covers the box. For a 4000x3000
        // image and a 400x300 box the size goes 2, 4, 8, then stops at 16 because 250 < 400, so
        // the decode gives about 500x375.
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example: min(400/500, 300/375) = 0.8, which scales the image to 400x300.
        // A scale of 1 or more means the image already fits, and it is never enlarged.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // createScaledBitmap can return the same object when the size is unchanged, and recycling
        // it then would free the bitmap being returned.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 压缩图片质量, 直到不超过缩略图的最大字节数
     */
    public static Bitmap compress(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality goes 100, 90, down to 10. The loop stops at 10 even if the bytes still exceed
        // MAX_THUMB_SIZE.
        while (baos.size() > MAX_THUMB_SIZE && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // A new bitmap is decoded from the final bytes, and the input image is left as it was.
        return BitmapFactory.decodeStream(isBm);
    }
}
