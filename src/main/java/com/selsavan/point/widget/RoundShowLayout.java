/*
 * Clips child drawing to a circle at the centre whose radius is half the diagonal times progress.
 * setProgress stores the value and redraws, so animating it grows or shrinks the visible disc.
 */
package com.selsavan.point.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the home panel that shows its content through a circle centred on itself. The
 * progress is the circle's diameter over the layout's diagonal: 1 shows everything, and the
 * panel's width over the diagonal shows a disc as wide as the panel.
 */
public class RoundShowLayout extends FrameLayout {
	private Path clipPath = new Path();
	private float progress = 1f;

	public RoundShowLayout(Context context) {
		super(context);
	}

	public RoundShowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// At 1 or above, the circle would cover the corners anyway, so the children draw
		// unclipped.
		if (progress >= 1f) {
			super.dispatchDraw(canvas);
			return;
		}

		// A 300 by 400 layout has a diagonal of 500. Progress 0.6 gives radius 150, a disc as wide
		// as the layout, and progress 0 shows nothing.
		float radius = (float) (Math.hypot(getWidth(), getHeight()) * progress / 2);
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		int count = canvas.save();
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(count);
	}
}
