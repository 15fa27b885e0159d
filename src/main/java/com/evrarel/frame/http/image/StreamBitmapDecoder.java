/*
 * Decodes a request's source stream in two passes. A bounds-only pass reads the image size, an
 * inSampleSize is chosen from the screen and the requested limits, and after the stream is rewound
 * a full decode runs. EXACT results are then scaled and centre-cropped to the exact size.
 */
package com.evrarel.frame.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;

import common.AppUtils;
import app.image.BitmapDecoder;
import app.image.ImageStreamFetcher;

import java.io.InputStream;

/**
 * 默认从资源地址获取图片并压缩的解析实现
 */
public class StreamBitmapDecoder implements BitmapDecoder {
    private Context context;
    private ImageStreamFetcher streamLoader;

    public StreamBitmapDecoder(Context context) {
        this.context = context;
        if (streamLoader == null) streamLoader = new ImageStreamFetcher(context);
    }

    /**
     * For EXACT, the larger of the two ratios is used so the scaled image covers the target, and
     * the centred excess is cut off. With a 100x100 target and a 400x200 source, scale is
     * max(0.25, 0.5) = 0.5, and the crop is 200x200 starting at x 100, y 0, which scales to
     * 100x100.
     */
    private Bitmap scaleBitmap(CacheImage image, Bitmap src) {
        Bitmap result = src;
        Matrix matrix = new Matrix();

        float srcWidth = src.getWidth();
        float srcHeight = src.getHeight();
        switch (image.options) {
            case EXACT:
                float scale = Math.max(image.width/srcWidth, image.height/srcHeight);
                matrix.setScale(scale, scale);
                // The centred part of the source that the scale turns into the target size.
                int destWidth = (int) Math.min(image.width/scale, srcWidth);
                int destHeight = (int) Math.min(image.height/scale, srcHeight);
                result = Bitmap.createBitmap(src, (int) Math.max((srcWidth - destWidth) / 2, 0), (int) Math.max((srcHeight - destHeight) / 2, 0), destWidth, destHeight, matrix, true);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 自定义解析图片，按资源进行缩放
     */
    public Bitmap decode(CacheImage image) {
        if (image == null) return null;
        // This is thrown outside the try, so it reaches the caller instead of yielding null.
        if (image.uri == null) throw new IllegalStateException("未设置CacheImage图片源Uri，如果使用Attach加载图片，请指定DecodeImageCallback");

        BitmapFactory.Options options = AppUtils.newDecodeOptions();

        Bitmap ret = null;
        InputStream is = null;
        try {
            is = streamLoader.openUri(image.uri, image.streamOption);
            // The mark lets the full decode rewind to the start. If reset fails, the error is
            // ignored and decoding continues from the current position.
            is.mark(is.available());
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = image.config;
            BitmapFactory.decodeStream(is, null, options);

            //对图片大小进行判定，如果该图片超出屏幕，就需要进行缩放
            Point displaySize = CacheImageManager.getInstance(context).getScreenSize();
            // The screen ratio allows 1.2 times the display size before sampling. A 3000x4000
            // image on a 1080x1920 screen gives floor(4000/2304) = 1 and floor(3000/1296) = 2, so
            // the ratio is 2.
            double ratio = Math.floor(options.outHeight*1.0/(displaySize.y*1.2));
            ratio = Math.max(ratio, Math.floor(options.outWidth*1.0/(displaySize.x*1.2)));
            boolean sampled = true;
            switch (image.options) {
                case LIMIT_WIDTH:
                    // Non-positive limits return null before decoding; the finally block still
                    // closes the stream.
                    if (image.width <= 0) {
                        return null;
                    }
                    ratio = Math.max(ratio, Math.floor(options.outWidth * 1.0 / image.width));       //限制的是宽度，则需要对宽度进行缩放
                    break;
                case LIMIT_HEIGHT:
                    if (image.height <= 0) {
                        return null;
                    }
                    ratio = Math.max(ratio, Math.floor(options.outHeight * 1.0 / image.height));
                    break;
                case WRAP_VIEW:
                case EXACT:
                    if (image.width <= 0 || image.height <= 0) {
                        return null;
                    }
                    // The smaller axis ratio keeps both sides at or above the requested size, and
                    // the larger of that and the screen ratio wins.
                    ratio = Math.max(ratio, Math.min(Math.floor(options.outHeight * 1.0 / image.height), Math.floor(options.outWidth * 1.0 / image.width)));
                    break;
                default:
                    // 其余情况不设置采样率
                    sampled = false;
                    break;
            }

            if (sampled) {
                options.inSampleSize = (int) ratio;
            }
            try {
                is.reset();
            } catch (Exception e) {

            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            ret = scaleBitmap(image, bitmap);
            // The intermediate bitmap is recycled only when scaling produced a new one, since
            // otherwise it is the result.
            if (bitmap != ret) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Close errors are ignored, including the null stream left when openUri failed.
                is.close();
            } catch (Exception e) {

            }
        }

        return ret;
    }

}
