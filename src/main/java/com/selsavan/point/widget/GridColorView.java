/*
 * Draws a 3x3 grid of cells over the view's area, filling cells alternately with the two colors so
 * even-numbered cells (corners and centre) get the first color.
 */
package com.selsavan.point.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class GridColorView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect rect = new Rect();
	private int[] colors;
	
	public GridColorView(Context context) {
		super(context);
		initColors();
	}

	public GridColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColors();
	}

	public GridColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColors();
	}

	private void initColors() {
		colors = new int[2];
		colors[0] = 0x11FFFFFF;
		colors[1] = 0x00000000;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division: a 100-pixel width gives 33-pixel cells covering 0..98, so leftover
		// pixels on the right and bottom edges are not painted.
		int w = getWidth() / 3;
		int h = getHeight() / 3;
		
		// 3x3 checkerboard alternating between the two colors
		for (int i = 0; i < 9; i ++) {
			int x = i % 3;
			int y = i / 3;
			int paintIndex = i % 2 == 0 ? 0 : 1;
			paint.setColor(colors[paintIndex]);
			rect.set(x * w, y * h, (x + 1) * w, (y + 1) * h);
			canvas.drawRect(rect, paint);
		}
		
	}
	
}
