package com.selsavan.point.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.util.TouchFeedback;

/**
 * The background and the press overlay are separate full-size children. The overlay on top
 * receives all clicks.
 */
public class ImageButtonView extends FrameLayout {
	
	private View backgroundView;
	private View clickView;
	
	public ImageButtonView(Context context) {
		super(context);
		setupViews();
	}

	public ImageButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	public ImageButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews();
	}
	
	private void setupViews() {
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		backgroundView = new View(getContext());
		// The background is added first so the overlay draws above it and its press effect shows
		// over the image.
		addView(backgroundView, params);
		
		clickView = new View(getContext());
		addView(clickView, params);
		TouchFeedback.applyPressEffect(clickView);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable d) {
		// Background calls go to the child view, so the frame's own background is left unchanged.
		// The super constructor sets a background from the layout before the child exists; that
		// one stays on the frame.
		if (backgroundView == null) {
			super.setBackgroundDrawable(d);
			return;
		}
		backgroundView.setBackgroundDrawable(d);
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		backgroundView.setBackgroundResource(resid);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Clicks register on the overlay because it covers the whole frame.
		clickView.setOnClickListener(l);
	}
}
