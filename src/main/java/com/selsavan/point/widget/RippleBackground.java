/*
 * Runs one endless linear animator from 0 to 1 over three seconds and redraws on every frame.
 * onDraw turns the current fraction into three concentric filled circles, each growing in radius
 * and falling in alpha. startRipple does nothing while a ripple runs, and stopRipple cancels and
 * clears it. The animator field doubles as the running flag.
 */
package com.selsavan.point.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.evrarel.touchmaster.R;

/**
 * Draws circles that grow from the centre and fade out behind its children while the ripple
 * runs.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 3000;

    private Paint paint;
    private ValueAnimator animator;
    /**
     * Current animation progress in [0, 1], written by the update listener and read by onDraw.
     */
    private float fraction;

    public RippleBackground(Context context) {
        super(context);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A ViewGroup skips onDraw unless this is cleared.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_ripple));
    }

    public void startRipple() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Invalidating with the animator gone makes onDraw skip the circles, which wipes the last
        // frame.
        fraction = 0f;
        invalidate();
    }

    public boolean isRippleRunning() {
        return animator != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest circle touches the nearer edge: a 300 by 200 view gives a radius of 100.
        float maxRadius = Math.min(cx, cy);
        // The circles are spread evenly over one cycle; each fades as it grows.
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Offsets of 0, 1/3 and 2/3 wrap at 1. At fraction 0.5 the circles sit at 0.5, 0.83
            // and 0.17 of maxRadius, with alpha 80, 26 and 133 out of 160.
            float f = (fraction + (float) i / RIPPLE_COUNT) % 1f;
            paint.setAlpha((int) (160 * (1f - f)));
            canvas.drawCircle(cx, cy, maxRadius * f, paint);
        }
    }
}
