/*
 * Image helpers: decode image bytes straight to a given size, cut a centred region out of a
 * bitmap, and encode a bitmap back to PNG bytes.
 */
package com.bratevia.launcher.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * Decodes the bytes, sampled down close to the requested size, and scales the result to
     * exactly width x height.
     */
    public static Bitmap decodeByteArray(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image's size into outWidth and outHeight and decodes no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int sampleSize = 1;
        // Doubles the sample size while the image would still be at least the target size in both
        // directions. For example, 1000x800 to 200x200 goes 1, 2, 4 and stops before 8 (125 <
        // 200), which decodes 250x200.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Stretches to exactly width x height and does not keep the aspect ratio. In the example,
        // 250x200 becomes 200x200.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        // createScaledBitmap can return the same bitmap when the size already matches. Recycling
        // it then would destroy the result.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * Cuts width x height out of the middle of the bitmap.
     */
    public static Bitmap centerCrop(Bitmap bitmap, int width, int height) {
        // A request larger than the bitmap is clamped to the bitmap's size in that direction.
        int cropWidth = Math.min(width, bitmap.getWidth());
        int cropHeight = Math.min(height, bitmap.getHeight());
        // The offsets centre the crop. For example, 100x100 out of 300x200 starts at x 100, y 50.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2, (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
