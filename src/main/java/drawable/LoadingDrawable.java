/*
 * Extends CircularProgressDrawable with a host view whose visibility follows start and stop. draw
 * adds an extra rotation around the centre of the bounds: a fixed offset plus rotationSpeed times
 * the seconds since the last start.
 */
package drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Spinning arc shown while a list loads. The host view is shown on start and hidden on stop.
 * offset turns the whole spinner by a fixed angle and rotationSpeed (degrees per second) turns it
 * further over time; 0 leaves only the arc's own motion.
 */
public class LoadingDrawable extends CircularProgressDrawable {
    private View hostView;
    private int offset;
    private int rotationSpeed;
    private long startTime;

    public LoadingDrawable(Context context, View hostView) {
        super(context);
        this.hostView = hostView;
        setStyle(CircularProgressDrawable.LARGE);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setProgressColors(int[] colors) {
        setColorSchemeColors(colors);
    }

    public void setRotationSpeed(int rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
    }

    @Override
    public void start() {
        // Each start resets the elapsed time, so the extra turn begins again from offset.
        startTime = SystemClock.uptimeMillis();
        if (hostView != null) {
            hostView.setVisibility(View.VISIBLE);
        }
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        if (hostView != null) {
            hostView.setVisibility(View.GONE);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For example, offset 90 and speed 180 give 90 + 180 * 1.5 = 360 degrees after 1.5 s,
        // which the modulo draws as 0.
        float angle = offset + rotationSpeed * (SystemClock.uptimeMillis() - startTime) / 1000f;
        // save and restore keep the rotation from affecting whatever draws on the canvas next.
        canvas.save();
        canvas.rotate(angle % 360, bounds.exactCenterX(), bounds.exactCenterY());
        super.draw(canvas);
        canvas.restore();
    }
}
