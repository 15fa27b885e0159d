/*
 * Stores bitmaps as files named by the request's cache path plus a size suffix. Writes go to the
 * first suffix; reads try it and then the neighbouring size.
 */
package com.evrarel.frame.http.image;

import android.content.Context;
import android.graphics.Bitmap;

import app.image.ImageCache;
import app.image.ImageFileUtils;

import java.io.File;
import java.io.IOException;

public class DiskImageCache implements ImageCache {
    private Context context;

    public DiskImageCache(Context context) {
        this.context = context;
    }

    /**
     * Returns true whenever it does not throw, even when no file could be named and nothing was
     * written. Save errors reach the caller as IOException.
     */
    public boolean put(CacheImage image, Bitmap bitmap) throws IOException {
        File[] cacheFiles = getCacheFiles(image);
        if (cacheFiles != null) {
            File file = cacheFiles[0];
            ImageFileUtils.saveBitmap(file, bitmap);
        }
        return true;
    }

    @Override
    public Bitmap get(CacheImage image) {
        File[] cacheFiles = getCacheFiles(image);
        if (cacheFiles != null) {
            File file = cacheFiles[0];
            if (file.exists()) {
                return ImageFileUtils.decodeFile(file);
            }
            file = cacheFiles[1];
            if (file.exists()) {
                // fall back to the neighbouring size
                return ImageFileUtils.decodeFile(file);
            }
        }
        return null;
    }

    /**
     * Any exception while building the names yields null, which get treats as a miss and put as
     * nothing to write.
     */
    public File[] getCacheFiles(CacheImage image) {
        try {
            String[] cacheSuffixes = image.getCacheSuffixes(context);
            File[] cacheFiles = new File[2];
            cacheFiles[0] = ImageFileUtils.getCacheFile(context, image.getCachePath() + cacheSuffixes[0]);
            cacheFiles[1] = ImageFileUtils.getCacheFile(context, image.getCachePath() + cacheSuffixes[1]);
            return cacheFiles;
        } catch (Exception e) {

        }
        return null;
    }



}
