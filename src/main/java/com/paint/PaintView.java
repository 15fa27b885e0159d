/*
 * state.path holds only the stroke under the finger, and onDraw paints it over state.bitmap until
 * ACTION_UP commits it. onSizeChanged creates the bitmap. A background set before that is only
 * stored, and it is painted once the view has a size. Touch events grow the path. ACTION_UP draws
 * the path into the bitmap and clears it.
 */
package com.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import graphics.DrawingState;
import graphics.FloatPair;

import app.util.ScreenUtils;

/**
 * Finger drawing over a background picture. Finished strokes are drawn into state.bitmap, which
 * also holds the background, so that bitmap is the picture to save.
 */
public class PaintView extends View {
    private static final int MODE_IDLE = 0;
    private static final int MODE_DRAWING = 1;

    private DrawingState state;
    /**
     * Where the background's top-left corner lands when it is fitted and centred in the view.
     */
    private FloatPair backgroundOffset;
    private Bitmap background;
    /**
     * Draws into state.bitmap; it stays null until the first non-zero size, which is why the touch
     * code checks it.
     */
    private Canvas bitmapCanvas;

    public PaintView(Context context) {
        super(context);
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        state = new DrawingState();
        state.path = new Path();
        state.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        state.paint.setColor(Color.RED);
        state.paint.setStyle(Paint.Style.STROKE);
        state.paint.setStrokeJoin(Paint.Join.ROUND);
        state.paint.setStrokeCap(Paint.Cap.ROUND);
        state.paint.setStrokeWidth(ScreenUtils.dpToPx(4));
        state.mode = MODE_IDLE;
        backgroundOffset = new FloatPair();
    }

    /**
     * Replaces the background; strokes drawn so far are cleared.
     */
    public void setBackgroundImage(Bitmap bitmap) {
        background = bitmap;
        if (bitmapCanvas != null) {
            drawBackground();
        }
        invalidate();
    }

    /**
     * The background and every finished stroke, or null before the view has a size.
     */
    public Bitmap getPicture() {
        return state.bitmap;
    }

    private void drawBackground() {
        bitmapCanvas.drawColor(Color.WHITE);
        if (background == null) {
            return;
        }
        // Fit-inside scale. Example: a 1080x1920 view and a 2000x1000 picture give scale min(0.54,
        // 1.92) = 0.54. That is a 1080x540 image at offsets 0 and 690, so it is centred
        // vertically.
        float scale = Math.min((float) state.viewWidth / background.getWidth(),
                (float) state.viewHeight / background.getHeight());
        float width = background.getWidth() * scale;
        float height = background.getHeight() * scale;
        backgroundOffset.offsetX = (state.viewWidth - width) / 2;
        backgroundOffset.offsetY = (state.viewHeight - height) / 2;
        RectF dst = new RectF(backgroundOffset.offsetX, backgroundOffset.offsetY,
                backgroundOffset.offsetX + width, backgroundOffset.offsetY + height);
        bitmapCanvas.drawBitmap(background, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size cannot back a bitmap, so it is skipped and the previous bitmap stays.
        if (w <= 0 || h <= 0) {
            return;
        }
        state.viewWidth = w;
        state.viewHeight = h;
        Bitmap old = state.bitmap;
        state.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(state.bitmap);
        if (old == null) {
            drawBackground();
        } else {
            // Keeps what was drawn when the size changes, for example on rotation.
            bitmapCanvas.drawColor(Color.WHITE);
            // The old picture is copied at the top-left and unscaled, so whatever lies beyond a
            // smaller new size is cut off.
            bitmapCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke starts here; the previous one was already committed on ACTION_UP.
                state.path.reset();
                state.path.moveTo(x, y);
                state.mode = MODE_DRAWING;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive without a preceding down, or after a cancel, are dropped.
                if (state.mode != MODE_DRAWING) {
                    return true;
                }
                // A curve through the midpoints smooths the stroke.
                state.path.quadTo(state.touchX, state.touchY, (x + state.touchX) / 2, (y + state.touchY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                if (state.mode != MODE_DRAWING) {
                    return true;
                }
                // The last segment reaches the finger's final spot before the stroke is committed;
                // without a bitmap the stroke is lost.
                state.path.lineTo(x, y);
                if (bitmapCanvas != null) {
                    bitmapCanvas.drawPath(state.path, state.paint);
                }
                state.path.reset();
                state.mode = MODE_IDLE;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is discarded without being drawn into the bitmap.
                state.path.reset();
                state.mode = MODE_IDLE;
                break;
        }
        // Kept as the next move's control point.
        state.touchX = x;
        state.touchY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state.bitmap != null) {
            canvas.drawBitmap(state.bitmap, 0, 0, null);
        }
        if (state.mode == MODE_DRAWING) {
            // The unfinished stroke appears only on screen, over the bitmap, until it is
            // committed.
            canvas.drawPath(state.path, state.paint);
        }
    }
}
