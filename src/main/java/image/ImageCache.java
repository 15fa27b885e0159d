/*
 * Keeps one process-wide bitmap cache that is bounded by pixel bytes and filled asynchronously.
 * load checks the LruCache on the caller's thread. On a miss it runs the BitmapLoader on
 * TaskExecutor, stores a non-null result and posts the callback to the main looper. Two loads of
 * the same missing key both run their loaders, and the later put replaces the earlier entry.
 */
package image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.LruCache;

import app.util.TaskExecutor;

/**
 * Memory cache of icons by key (a package name). A bitmap that is not cached yet is loaded on the
 * task executor; the callback always runs on the main thread with the key it was asked for.
 */
public class ImageCache {

    /**
     * Loads one bitmap off the main thread; getKey names it in the cache.
     */
    public interface BitmapLoader {
        Bitmap load();

        String getKey();
    }

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap, String key);
    }

    private static ImageCache instance;

    /**
     * Sized in bytes through sizeOf, so eviction starts once the cached pixel bytes pass an eighth
     * of the maximum heap.
     */
    private final LruCache<String, Bitmap> cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache() {
        // An eighth of the heap, counted in bytes.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Row bytes times height counts the pixel buffer, row padding included; a 96x96
                // ARGB_8888 bitmap weighs 384 x 96 = 36864.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * Synchronized so that two threads cannot each create their own cache.
     */
    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * A cached bitmap is handed over at once; otherwise the loader runs in the background and its
     * result (null when it has none) is cached and handed over on the main thread.
     */
    public void load(final BitmapLoader loader, final LoadCallback callback) {
        if (loader == null) {
            return;
        }
        final String key = loader.getKey();
        // A null key bypasses the cache: the loader still runs, but its bitmap is never stored.
        Bitmap cached = key == null ? null : cache.get(key);
        if (cached != null) {
            if (callback != null) {
                // A hit is delivered synchronously on the caller's thread, not posted, unlike a
                // miss.
                callback.onLoaded(cached, key);
            }
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = loader.load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null && key != null) {
                    cache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(result, key);
                        }
                    }
                });
            }
        });
    }
}
