package app.image;

import android.graphics.Bitmap;

import com.evrarel.frame.http.image.CacheImage;

import java.io.IOException;

/**
 * Bitmap store keyed by CacheImage; put may throw IOException.
 */
public interface ImageCache {

    /**
     * Get an image from the cache by image instance
     */
    Bitmap get(CacheImage img);

    /**
     * Put an image into cache
     */
    boolean put(CacheImage img, Bitmap bitmap) throws IOException;

}
