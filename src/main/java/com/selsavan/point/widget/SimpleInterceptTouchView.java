/*
 * Watches each gesture from onInterceptTouchEvent, reporting DOWN, UP and CANCEL to the move
 * listener. Once the finger has moved more than the touch slop from where it went down, the view
 * takes the gesture from its children. After that, onTouchEvent receives the rest of the gesture
 * and forwards MOVE, UP and CANCEL. The listener therefore sees the down, the moves only once past
 * the slop, and the end of the gesture.
 */
package com.selsavan.point.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Same slop-based takeover as InterceptTouchView, without the blocked-area check. The listener is
 * a plain OnTouchListener, and its return value is ignored.
 */
public class SimpleInterceptTouchView extends RelativeLayout {
	
	private ViewConfiguration viewConfig = ViewConfiguration.get(getContext());
	private int touchSlop = viewConfig.getScaledTouchSlop();
	/**
	 * Raw screen coordinates, so the distance is measured on screen and not in this view's own
	 * frame.
	 */
	private PointF downPoint = new PointF();
	private PointF lastPoint = new PointF();
	private OnTouchListener moveListener;
	private boolean moved;
	private List<View> touchableViews = new ArrayList<View>();
	
	public SimpleInterceptTouchView(Context context) {
		super(context);
	}
	
	public SimpleInterceptTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SimpleInterceptTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every gesture is considered for interception; no area is exempt.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set(ev.getRawX(), ev.getRawY());
			moved = false;
			
			if (moveListener != null) {
				moveListener.onTouch(this, ev);
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			double d = Math.hypot(ev.getRawX() - downPoint.x, ev.getRawY() - downPoint.y);
			// The distance is truncated before the comparison: with a slop of 8, a move of 6 by 6
			// is 8.49, counts as 8, and is not yet past it.
			if ((int)d > touchSlop) {
				moved = true;
				// Past the slop, the gesture is taken from the children and continues in
				// onTouchEvent.
				return true;
			}
			break;
			
		// When a child owns the gesture, UP and CANCEL reach the listener here. When no child
		// does, the framework stops calling this method and they arrive in onTouchEvent instead,
		// so each is reported once.
		case MotionEvent.ACTION_UP:
			if (moveListener != null) {
				moveListener.onTouch(this, ev); 
			}
			break;
			
		case MotionEvent.ACTION_CANCEL: 
			if (moveListener != null) {
				moveListener.onTouch(this, ev);
			}
			
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down keeps the rest of the gesture here when no child took it.
			return true;
			
		case MotionEvent.ACTION_MOVE:
				// When no child took the down, moves never pass through interception, so the slop
				// is measured here against the same down point.
				double d = Math.hypot(ev.getRawX() - downPoint.x, ev.getRawY() - downPoint.y);
				if ((int)d > touchSlop) {
					moved = true;
				}
				
				// Moves are forwarded only after the slop has been exceeded.
				if (moved) {
					if (moveListener != null) {
						moveListener.onTouch(this, ev);
					}
					return true;
				}
			break;
			
		case MotionEvent.ACTION_UP: 
			// UP reaches super.onTouchEvent whether or not a listener is set.
			if (moveListener != null) {
				moveListener.onTouch(this, ev);
			} else {
				return super.onTouchEvent(ev);
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
			if (moveListener != null) {
				moveListener.onTouch(this, ev);
			}
			break;
			
		}
		return super.onTouchEvent(ev);
	}
	
	public void setOnMoveListener(OnTouchListener l) {
		moveListener = l;
	}
}
