/*
 * In-memory bitmap cache bounded by bytes rather than by entry count, because sizeOf reports each
 * bitmap's byte size. A bitmap is recycled once it is evicted, removed or replaced by a different
 * bitmap.
 */
package app.image;

import android.graphics.Bitmap;
import android.os.Build;

import androidx.collection.LruCache;

public class BitmapLruCache extends LruCache<Object, Bitmap> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Bitmap oldValue, Bitmap newValue) {
        // Recycling is skipped when the same bitmap is put again under its key, because that
        // bitmap is still in the cache.
        if (oldValue != null && oldValue != newValue) {
            if (!oldValue.isRecycled()) {
                oldValue.recycle();
            }
        }
    }

    @Override
    protected int sizeOf(Object key, Bitmap value) {
        if (value == null || value.isRecycled()) {
            // A null or recycled value falls back to LruCache's default size of 1.
            return super.sizeOf(key, value);
        }

        final int size;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            size = value.getByteCount();
        } else {
            // Before API 19 the size is row stride times height, e.g. 400 bytes × 300 rows =
            // 120000.
            size = value.getRowBytes() * value.getHeight();
        }
        return size;
    }

}
