/*
 * Describes one image request: its source Uri, target view, size limits, scaling option, and
 * optional per-request decoder, disk cache and display hook. The manager, disk cache and decoder
 * read these fields directly. getCachePath gives a memoized base name derived from the Uri, and
 * getCacheSuffixes appends a size bucket, so different sizes of one source are cached apart.
 */
package com.evrarel.frame.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import common.AppConstants;
import common.AppUtils;
import hashing.HashUtils;
import app.image.BitmapDecoder;
import app.image.DisplayHandler;
import app.image.ImageCache;
import app.image.ImageFileUtils;
import app.image.ImageTarget;

import java.io.File;

/**
 * 缓存图片描述对象
 */
public class CacheImage {
    public enum Options {
        /**用View的大小作为缩放依据*/
        WRAP_VIEW(0),
        /**以宽度作为缩放依据*/
        LIMIT_WIDTH(1),
        /**以高度作为缩放依据*/
        LIMIT_HEIGHT(2),
        /**以参数中的宽高作为缩放和裁剪的依据*/
        EXACT(3),
        /**显示原图，不做缩放*/
        ORIGINAL(4);

        private int op;
        Options(int op) {
            this.op = op;
        }
    }

    /**图片展示控件*/
    protected ImageTarget target;
    /**图片的资源路径*/
    protected Uri uri;
    /**缩放宽度*/
    protected int width;
    /**缩放高度*/
    protected int height;
    /**Uri额外操作*/
    protected int streamOption;
    /**参与本地文件缓存名计算的签名*/
    private String signature;
    /**缓存文件名*/
    private String cacheName;
    /**图片缩放配置*/
    protected Options options;
    /**解码配置*/
    protected Bitmap.Config config;
    /**是否做本地缓存*/
    protected boolean cacheToDisk;
    /**自定义图片展示 Hook 对象*/
    protected DisplayHandler listener;
    /**图片加载显示时的默认图*/
    protected Drawable defaultDrawable;
    /**自定义图片加载解析*/
    protected BitmapDecoder decoder;
    /**自定义磁盘存储对象*/
    protected ImageCache diskCache;

    /**
     * For file Uris the hash covers the Uri, the file's last-modified time, its length and
     * signature, so an edited file gets a new key; any exception there leaves the key null. Other
     * schemes hash only the Uri string, so signature has no effect for them.
     */
    public String buildKey() {
        String key = null;
        Scheme scheme = Scheme.ofUri(uri.toString());
        if (Scheme.FILE == scheme) {
            try {
                String filePath = Scheme.FILE.crop(uri.toString());
                File file = new File(filePath);
                key = HashUtils.hash(AppConstants.concat(uri.toString(), file.lastModified(), file.length(), signature));
            } catch (Exception e) {
            }
        } else {
            key = HashUtils.hash(uri.toString());
        }
        return key;
    }

    /**
     * The name is computed once and kept in cacheName, so later changes to uri or signature do not
     * alter it. It is the Uri scheme's cache folder joined to buildKey() with the file separator.
     */
    protected final String getCachePath() {
        if (TextUtils.isEmpty(cacheName)) {
            String key = buildKey();
            cacheName = AppConstants.concat(Scheme.cacheFolder(uri), File.separator, key);
        }
        return cacheName;
    }

    /**
     * Returns two suffixes: the option tag plus the nearest whole step of the log-scaled size
     * (width, or height for LIMIT_HEIGHT), and the other neighbouring step. For a scale of 3.2,
     * rounded is 3 and (int) scale is also 3, so the pair is -lw3 and -lw4; for 3.7, rounded is 4
     * and (int) scale is 3, so the pair is -lw4 and -lw3.
     */
    protected String[] getCacheSuffixes(Context context) {
        String[]  extendNames = new String[2];
        float wp = context.getResources().getDisplayMetrics().density;
        double dp = AppUtils.sizeToPixels(context, this.width);
        String opName = "-uk";
        switch (options) {
            case WRAP_VIEW:
                opName = "-wv";
                break;
            case LIMIT_WIDTH:
                opName = "-lw";
                break;
            case LIMIT_HEIGHT:
                opName = "-lh";
                dp = AppUtils.sizeToPixels(context, this.height);
                break;
            case ORIGINAL:
                opName = "-or";
                break;
            case EXACT:
                opName = "-ex";
                break;
        }

        double scale = ImageFileUtils.toLogScale(dp);
        int rounded = (int) (0.5 + scale);
        extendNames[0] = opName + rounded;
        // 相邻的另一个尺寸档位，作为备选缓存文件
        extendNames[1] = opName + (int) (scale + (rounded == (int) scale ? 1 : 0));
        return extendNames;
    }

    /**
     * The setters return this, so both sizes can be set in one chained call before loading.
     */
    protected CacheImage setHeight(int height) {
        this.height = height;
        return  this;
    }

    protected CacheImage setWidth(int width) {
        this.width = width;
        return  this;
    }

    public String toString() {
        try {
            return AppConstants.concat("uri", uri.toString(), "  cache name:", getCachePath());
        } catch (Exception e) {
            return "uri is empty";
        }
    }
}
