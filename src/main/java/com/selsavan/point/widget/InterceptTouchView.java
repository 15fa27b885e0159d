/*
 * Lets a drag over this layout be taken from its children once the finger moves further than the
 * system touch slop, and reports the gesture to an OnMoveListener. onInterceptTouchEvent watches
 * events on their way to children. Once it returns true, the rest of the gesture comes to
 * onTouchEvent, which passes moves and the final up or cancel to the listener. A gesture whose
 * down lands inside a view in touchableViews is never intercepted.
 */
package com.selsavan.point.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

public class InterceptTouchView extends RelativeLayout {
	
	public interface OnMoveListener {
		void onMove(View view, MotionEvent ev);
	}
	
	private ViewConfiguration viewConfig = ViewConfiguration.get(getContext());
	private OnMoveListener moveListener;
	
	private int touchSlop = viewConfig.getScaledTouchSlop();
	private PointF downPoint = new PointF();
	private PointF lastPoint = new PointF();
	private boolean moved;
	private List<View> touchableViews = new ArrayList<View>();
	/**
	 * Decided on each down and kept for the rest of that gesture.
	 */
	private boolean touchAllowed = true;
	
	public InterceptTouchView(Context context) {
		super(context);
		
	}
	
	public InterceptTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InterceptTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private boolean isTouchAllowed(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touchAllowed = true;
			for (View view : touchableViews) {
				int location[] = new int[2];
				view.getLocationOnScreen(location);
				// Both the rectangle and getRawX/getRawY are in screen coordinates, so views
				// anywhere in the hierarchy can be checked.
				Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
				Logger.logInfo("---------------" + rect + ", " + ev.getRawX() + ", " + ev.getRawY());
				if (rect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
					touchAllowed = false;
				}
			}
		}
		
		return touchAllowed;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Logger.logInfo("------------------" + ev.getAction());
		
		if (isTouchAllowed(ev)) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downPoint.set(ev.getRawX(), ev.getRawY());
				moved = false;
				
				if (moveListener != null) {
					moveListener.onMove(this, ev);
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				double d = Math.hypot(ev.getRawX() - downPoint.x, ev.getRawY() - downPoint.y);
				// The distance is truncated before comparing: with a slop of 8, a move of 6 pixels
				// on each axis gives 8.48, cut to 8, which is not enough.
				if ((int)d > touchSlop) {
					moved = true;
					// Returning true steals the gesture: the child gets a cancel and later events
					// go to onTouchEvent.
					return true;
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if (moveListener != null) {
					moveListener.onMove(this, ev); 
				}
				break;
				
			case MotionEvent.ACTION_CANCEL: 
				if (moveListener != null) {
					moveListener.onMove(this, ev);
				}
				
				break;
			}
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Logger.logInfo("------------------" + ev.getAction());
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down keeps later events coming here when no child took the touch.
			return true;
			
		case MotionEvent.ACTION_MOVE:
				double d = Math.hypot(ev.getRawX() - downPoint.x, ev.getRawY() - downPoint.y);
				if ((int)d > touchSlop) {
					moved = true;
				}
				
				// Moves are reported only past the slop; smaller ones fall through to the
				// superclass.
				if (moved) {
					if (moveListener != null) {
						moveListener.onMove(this, ev);
					}
					return true;
				}
			break;
			
		case MotionEvent.ACTION_UP: 
			if (moveListener != null) {
				moveListener.onMove(this, ev);
			} else {
				return super.onTouchEvent(ev);
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
			if (moveListener != null) {
				moveListener.onMove(this, ev);
			}
			break;
			
		}
		return super.onTouchEvent(ev);
	}
	
	public void setOnMoveListener(OnMoveListener l) {
		moveListener = l;
	}
}
