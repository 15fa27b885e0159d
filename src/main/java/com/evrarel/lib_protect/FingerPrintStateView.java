/*
 * Overlays a green or red tinted copy of the view's bitmap that grows from the top-left and
 * bottom-right corners after showResult, then clears it. showResult stores the result code and
 * restarts a 400 ms animator whose update callback feeds animatedFraction into onDraw. A delayed
 * run() three seconds later sets the fraction back to zero, which hides the overlay again. The
 * drawable must be a BitmapDrawable for the overlay to draw.
 */
package com.evrarel.lib_protect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FingerPrintStateView extends ImageView implements Runnable, ValueAnimator.AnimatorUpdateListener {

    /**
     * Zero means no overlay; onDraw draws nothing extra until the animator reports progress.
     */
    private float animatedFraction=0f;
    /**
     * 1 and 2 choose the tint; 0 disables the overlay.
     */
    private int result=0;
    private ValueAnimator animator;

    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);

    public FingerPrintStateView(Context context) {
        super(context);
    }

    public FingerPrintStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FingerPrintStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void restartAnimation(){
        try {
            // Drops the pending reset and cancels the running animator, so that on rapid calls an
            // older reset cannot clear the new result early.
            removeCallbacks(this);
            if(animator != null)
                animator.cancel();
        }catch (Exception e){
        }

        animator = new ValueAnimator();
        // Without values the animator never reports a fraction, so the overlay never grows.
        animator.setFloatValues(0f, 1f);
        animator.setDuration(400);
        animator.setTarget(this);
        animator.addUpdateListener(this);
        animator.start();

        // The reset runs 3000 ms after start, well after the 400 ms animation ends, so the full
        // overlay stays visible for the time in between.
        postDelayed(this, 3000);
    }

    public void showResult(int res){
        result = res;
        restartAnimation();
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animatedFraction = animation.getAnimatedFraction();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(animatedFraction == 0f || result==0 || getDrawable() == null)
            return;

        // result 1 tints green, result 2 tints red
        if(result == 1)
            paint.setColorFilter(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP));
        else if(result == 2)
            paint.setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP));

        float alp = 1.0f - animatedFraction;
        final int w = getWidth();
        final int h = getHeight();
        Bitmap bit = ((BitmapDrawable) getDrawable()).getBitmap();
        // Worked example at fraction 0.5, with a 200x200 bitmap in a 100x100 view: the first draw
        // maps source 0..100 to destination 0..50, and the second maps source 100..200 to
        // destination 50..100.
        int bw = bit.getWidth(), bh = bit.getHeight();
        // tinted top-left and bottom-right parts grow with the animation progress
        canvas.drawBitmap(bit, new Rect(0, 0, (int) (bw * animatedFraction),  (int) (bh * animatedFraction)),
                new Rect(0, 0, (int) (w * animatedFraction),  (int) (h * animatedFraction)), paint);
        canvas.drawBitmap(((BitmapDrawable) getDrawable()).getBitmap(),
                new Rect(bw - (int)(bw * animatedFraction), bh - (int)(bh * animatedFraction), bw, bh),
                new Rect((int) (w * alp), (int) (h * alp), w, h), paint);
    }

    @Override
    public void run() {
        animatedFraction=0f;
        postInvalidate();
    }
}
