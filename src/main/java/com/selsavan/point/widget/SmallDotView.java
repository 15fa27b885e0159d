/*
 * Draws a filled, anti-aliased red circle, as large as fits the view and centred in it. Both
 * constructors set the colour once, and onDraw reads only the current size, so resizing the view
 * resizes the dot; for example, a 20 by 12 px view gives radius 6 centred at (10, 6).
 */
package com.selsavan.point.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small red dot on the float icon that marks an unread notification.
 */
public class SmallDotView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SmallDotView(Context context) {
		super(context);
		paint.setColor(Color.RED);
	}

	public SmallDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The largest circle that fits the view, centred.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
