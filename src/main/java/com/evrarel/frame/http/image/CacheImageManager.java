/*
 * Loads CacheImage requests off the main thread and shows them in their views. load shows the
 * default drawable and queues the request, and dispatchNext hands queued requests to a thread
 * pool, at most maxConcurrent at once. Each LoadTask looks in the memory cache, then on disk, then
 * decodes the source, and stores the result in memory. It then posts its image to a main-thread
 * handler, which frees a slot, shows the bitmap from the memory cache if the view still holds that
 * request, and starts the next one. A freshly decoded bitmap is written to disk afterwards on the
 * worker thread.
 */
package com.evrarel.frame.http.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import common.AppUtils;
import app.image.BitmapDecoder;
import app.image.BitmapLruCache;
import app.image.ImageCache;
import app.image.ImageTarget;
import app.image.ThreadPools;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

@TargetApi(14)
public class CacheImageManager {
    /**
     * Runs on the main looper. The running count is decremented before dispatchNext, so the
     * finished task's slot can be reused at once.
     */
    private class DeliveryHandler extends Handler {

        DeliveryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            --runningCount;
            deliverImage((CacheImage) msg.obj);
            dispatchNext();
        }
    }

    private class LoadTask implements Runnable {
        private CacheImage image;

        LoadTask(CacheImage img) {
            this.image = img;
        }

        /**
         * Returns null without work when the view has been given another request in the meantime.
         * The memory key is the cache path plus the first size suffix, the same key
         * getCachedBitmap uses. Disk and decoding try the request's own cache or decoder first and
         * fall back to the shared ones. Only a bitmap decoded from the source is returned, so
         * cache hits are not written to disk again; a disk hit is still copied into memory.
         */
        private Bitmap decodeImage() {
            if (image == null || image != image.target.getImage()) return null;
            ImageTarget tag = image.target;

            boolean fetched = false;
            boolean memoryCached = false;
            Bitmap bitmap = null;
            String key = image.getCachePath();

            String[] depthNames = image.getCacheSuffixes(context);
            key = key + depthNames[0];

            //尝试读取缓存
            bitmap = getMemoryBitmap(key);
            if (bitmap != null) {
                memoryCached = true;
            } else if (image.cacheToDisk) {
                if (image.diskCache != null) {
                    bitmap = image.diskCache.get(image);
                    if (bitmap == null) {
                        bitmap = diskCache.get(image);
                    }
                } else {
                    bitmap = diskCache.get(image);
                }
            }


            // 读取失败，重新读取资源
            if (bitmap == null) {
                try {
                    if (image.decoder == null || (bitmap = image.decoder.decode(image)) == null) {
                        bitmap = decoder.decode(image);
                    }
                    fetched = true;
                } catch (Exception e) {
                    //all decoder failed over
                }
            }

            if (bitmap != null) {
                if (!memoryCached) {
                    putMemoryBitmap(key, bitmap);
                }
                if (!fetched) {
                    bitmap = null;
                }
            }

            return bitmap;
        }

        /**
         * Tries the request's own disk cache first and uses the shared one when there is none or
         * its put returns false. Write errors are swallowed.
         */
        private void saveToDisk(Bitmap bitmap) {
            if (bitmap == null || !image.cacheToDisk) {
                return;
            }

            try {
                if (image.diskCache == null) {
                    diskCache.put(image, bitmap);
                } else if (!image.diskCache.put(image, bitmap)) {
                    diskCache.put(image, bitmap);
                }
            } catch (Exception e) {
                //disk cache failed
            }
        }

        /**
         * The bitmap is not passed in the message; delivery reads it back from the memory cache.
         * The disk write comes only after the message is posted and a 500 ms pause, so display
         * does not wait for it. An interrupt shortens the pause, but the write still runs.
         */
        @Override
        public void run() {
            final Bitmap bitmap = decodeImage();
            Message message = handler.obtainMessage(0, this.image);
            handler.sendMessage(message);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            saveToDisk(bitmap);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static CacheImageManager instance;

    private BitmapDecoder decoder;
    private ImageCache diskCache;

    private ArrayList<CacheImage> pendingImages = new ArrayList<>();

    private DeliveryHandler handler;
    private Context context;
    private ExecutorService executor;
    private int maxConcurrent = 5;
    private int runningCount = 0;
    private boolean fifoOrder = false;
    private BitmapLruCache memoryCache = new BitmapLruCache((int) Runtime.getRuntime().maxMemory() / 6);
    private Point screenSize = new Point(0, 0);

    /**
     * The first call creates the instance with the application context, so no Activity is held.
     * Context arguments on later calls are ignored.
     */
    public static CacheImageManager getInstance(Context context) {
        if (instance == null) {

            instance = new CacheImageManager(context.getApplicationContext());

        }
        return instance;
    }

    private CacheImageManager(Context context) {
        this.context = context;

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenSize = AppUtils.getDisplaySize(manager);


        executor = ThreadPools.newThreadPool();
        handler = new DeliveryHandler(context.getMainLooper());
        decoder = new StreamBitmapDecoder(context);
        diskCache = new DiskImageCache(context);
    }

    /**
     * Each call starts at most one task, taken from the head of the queue, while fewer than
     * maxConcurrent tasks are running. The count changes only on the main thread: up here, down
     * when the task's message is handled.
     */
    private void dispatchNext() {
        if (runningCount >= maxConcurrent || pendingImages.size() <= 0) {
            return;
        }
        CacheImage image = pendingImages.get(0);
        ++runningCount;
        executor.execute(new LoadTask(image));
        pendingImages.remove(image);
    }

    /**
     * Reads the bitmap from memory again rather than taking it from the task, so a failed load or
     * an entry evicted in between shows the default drawable. Nothing is shown if the view now
     * holds another request.
     */
    private void deliverImage(final CacheImage image) {
        ImageTarget tag = image.target;
        Bitmap bitmap = getCachedBitmap(image);
        if (image != tag.getImage()) return;

        if (bitmap != null) {
            showBitmap(image, bitmap);
        } else {
            showDrawable(image, image.defaultDrawable);
        }
    }

    private void showBitmap(CacheImage image, Bitmap bitmap) {
        showDrawable(image, new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * The listener gets the drawable first. The view is set only when there is no listener or the
     * listener returns false.
     */
    private void showDrawable(CacheImage image, Drawable drawable) {
        ImageTarget tag = image.target;
        if (image.listener == null || !image.listener.handleDrawable(image.target, drawable)) {
            tag.getView().setImageDrawable(drawable);
        }
    }

    public Bitmap getCachedBitmap(CacheImage image) {
        String key = image.getCachePath();
        String[] depthNames = image.getCacheSuffixes(context);
        key = key + depthNames[0];
        return memoryCache.get(key);
    }

    public Bitmap getMemoryBitmap(String key) {
        return memoryCache.get(key);
    }

    public Point getScreenSize() {
        return screenSize;
    }

    /**
     * Storing the same bitmap under its key does nothing; otherwise the old entry is removed
     * before the new one is put.
     */
    public void putMemoryBitmap(String key, Bitmap bitmap) {
        if (memoryCache.get(key) == bitmap) return;
        memoryCache.remove(key);
        memoryCache.put(key, bitmap);
    }

    /**
     * With fifoOrder false, a memory hit is shown at once and new requests go to the head of the
     * queue, so the newest request starts first. With it true, the memory cache is not checked
     * here, and requests are appended and start in arrival order.
     */
    public void load(CacheImage image) {
        ImageTarget tag = image.target;
        if (!fifoOrder) {
            Bitmap bitmap = getCachedBitmap(image);
            if (bitmap != null) {
                showBitmap(image, bitmap);
                return;
            }
        }
        // The default drawable shows until the task delivers. Only one task is started here; the
        // rest start as running tasks finish.
        showDrawable(image, image.defaultDrawable);
        if (fifoOrder) {
            pendingImages.add(image);
        } else {
            pendingImages.add(0, image);
        }
        dispatchNext();
    }


}
