/*
 * Tracks one horizontal swipe per gesture. On ACTION_DOWN, both touch methods record the down
 * point, the row position and the row view. A mostly-horizontal move past the slop makes the list
 * take the gesture. onTouchEvent then moves the row with the finger, and on release it resets the
 * row and may call the listener. Vertical moves fall through to normal scrolling, and every field
 * but touchSlop is reset at each down.
 */
package com.selsavan.point.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import swipe.DeleteListener;

/**
 * ExpandableListView whose rows can be swiped sideways. The row follows the finger; released past
 * a third of the list's width, the listener gets the row's flat position, otherwise the row
 * springs back. A swipe never counts as a tap.
 */
public class SlideExListView extends ExpandableListView {
    private DeleteListener deleteListener;

    /**
     * Minimum finger travel, in pixels, before a move can count as a swipe; it is the system's
     * scaled value for this context.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Flat list position under the down point, or INVALID_POSITION when the touch fell outside any
     * row.
     */
    private int downPosition = INVALID_POSITION;
    private View slideView;
    private boolean sliding;

    public SlideExListView(Context context) {
        this(context, null);
    }

    public SlideExListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.expandableListViewStyle);
    }

    public SlideExListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTracking(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSideways(ev)) {
            // Returning true takes the rest of the gesture from the child views, so later moves
            // arrive at onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && isSideways(ev)) {
                    sliding = true;
                    // The list drops its press and pending tap for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    if (slideView != null) {
                        slideView.setTranslationX(ev.getX() - downX);
                    }
                    // Consuming every move while sliding keeps the list from scrolling under the
                    // swiped row.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    // The distance is measured at the release point; for example, on a 900 px wide
                    // list a swipe must go more than 300 px to delete.
                    float distance = Math.abs(ev.getX() - downX);
                    if (slideView != null) {
                        slideView.setTranslationX(0);
                    }
                    sliding = false;
                    slideView = null;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance > getWidth() / 3f
                            && deleteListener != null && downPosition != INVALID_POSITION) {
                        deleteListener.onDelete(downPosition);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTracking(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        sliding = false;
        downPosition = pointToPosition((int) downX, (int) downY);
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted; position 12 with 10 first visible is child 2.
        slideView = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
    }

    /**
     * Past the touch slop and more across than down.
     */
    private boolean isSideways(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // dx must exceed twice dy: 30 px across and 14 px down qualifies, but 30 px across and 16
        // px down does not.
        return deleteListener != null && downPosition != INVALID_POSITION && dx > touchSlop && dx > dy * 2;
    }
}
