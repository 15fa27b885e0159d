/*
 * Renders a view into an ARGB_8888 bitmap after forcing its measure and layout to a fixed size.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ViewUtils {
    public static Bitmap captureViewBitmap(View view, int bmpWidth, int bmpHeight) {
        if (view == null)
            return null;

        int w = ScreenUtils.getScreenSize().x;
        int h;
        h = ScreenUtils.dpToPx(70.0F); // 固定高度 70dp

        // Width is 75% of the screen width, truncated, so a 1080 px screen gives 810 px. Height is
        // fixed at 70 dp, and both are EXACTLY specs.
        int useWidth = (int) (w * 0.75d);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(useWidth,
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(h,
                View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        // Measure and layout act on the passed view itself, so it keeps this size afterwards.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();

        // Start drawing the view into a bitmap of its measured size
        if (viewWidth > 0 && viewHeight > 0) {
            Bitmap.Config bitmapQuality =  Bitmap.Config.ARGB_8888;

            Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, bitmapQuality);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        }

        // Null when either measured side is zero, because a bitmap cannot have a zero dimension.
        return null;
    }
}
