/*
 * Single-method contract that turns a cached image descriptor into a Bitmap.
 */
package app.image;

import android.graphics.Bitmap;

import com.evrarel.frame.http.image.CacheImage;

public interface BitmapDecoder {

    Bitmap decode(CacheImage image);

}
