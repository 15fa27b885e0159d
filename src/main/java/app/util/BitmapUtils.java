/*
 * Decodes image files into bitmaps of a requested size. decodeThumbnail reads only the image
 * bounds, fits the longer side within a maximum while keeping the aspect ratio, and passes that
 * size to decodeScaled. decodeScaled reads the bounds again, decodes with a subsampling factor to
 * cut memory, then scales the result to exactly the target size.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

public class BitmapUtils {
    public static Bitmap decodeScaled(String fileName, int toWidth, int toHeight){
        BitmapFactory.Options opt = readBounds(fileName);

        int width = opt.outWidth;
        int height = opt.outHeight;
        float widthRatio = 0f;
        float heightRatio = 0f;

        // If the width or height is larger than the requested size,
        // calculate the actual ratios
        if (width > toWidth || height > toHeight) {
            widthRatio = (float) width / toWidth;
            heightRatio = (float) height / toHeight;
        }

        opt.inJustDecodeBounds = false;
        // Example: a 4000x3000 file requested at 1000x750 gives ratios 4 and 4, so the decoder
        // samples every fourth pixel; the float is truncated, so 2.7 becomes 2. When both sides
        // already fit, the factor stays 0, which the decoder treats as no subsampling.
        opt.inSampleSize = (int) Math.max(widthRatio, heightRatio);

        Bitmap bitmap = BitmapFactory.decodeFile(fileName, opt);
        if (bitmap == null || toWidth == 0 || toHeight == 0) {
            return null;
        }

        // The sampled bitmap is stretched to exactly toWidth by toHeight, so the aspect ratio is
        // kept only when the caller's target matches it.
        return Bitmap.createScaledBitmap(bitmap, toWidth, toHeight, true);
    }

    private static BitmapFactory.Options readBounds(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(filePath, options);
        return options;
    }

    public static Bitmap decodeThumbnail(String filename, int maxSize) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        int width = options.outWidth;
        int height = options.outHeight;

        int toHeight;
        int toWidth;
        if (width >= height) {
            if (width > maxSize) {
                toWidth = maxSize;
                // Example: a 2000x1000 image with maxSize 500 gives toWidth 500 and toHeight
                // 500/2000*1000 = 250; an image within maxSize keeps its own size.
                toHeight = (int)(toWidth * 1.0f / width * height);
            } else {
                toHeight = height;
                toWidth = width;
            }
        } else {
            if (height > maxSize) {
                toHeight = maxSize;
                toWidth = (int)(toHeight * 1.0f / height * width);
            } else {
                toHeight = height;
                toWidth = width;
            }
        }

        return decodeScaled(filename, toWidth, toHeight);
    }
}
