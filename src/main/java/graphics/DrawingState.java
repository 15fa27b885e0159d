/*
 * Mutable holder for a drawing view's size, last touch point, path, paint, bitmap and mode.
 */
package graphics;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

public class DrawingState {
    public int viewWidth;
    public int viewHeight;
    public float touchX;
    public float touchY;

    public Path path;
    public Paint paint;
    public Bitmap bitmap;

    public int mode;
}
