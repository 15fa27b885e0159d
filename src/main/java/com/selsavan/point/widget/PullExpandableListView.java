/*
 * Adds a pull effect to an ExpandableListView. When the list is scrolled to its first or last row,
 * dragging down grows a blank header row and dragging up shifts the whole list upward, both by
 * half the finger distance. onScroll keeps the visible range that onTouchEvent uses to decide when
 * a pull may start. On release a background scheduler posts messages to a handler, which shrinks
 * the header one pixel per message or resets the shift in one step, then stops the scheduler.
 */
package com.selsavan.point.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PullExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * Zero-height first row of the list; its height is the pull-down distance.
	 */
	private View headerView;
	private int headerHeight;
	private int downY;
	private int firstVisible;
	private int lastVisible;
	private int totalCount;
	private boolean pulling;
	private boolean pullUp;
	private View translationTarget;
	
	public PullExpandableListView(Context context) {
		super(context);
		initHeader();
	}
	
	public PullExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
	}
	
	public PullExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
	}
	
	private void initHeader() {
		setOnScrollListener(this);
		headerView = new View(getContext());
		headerView.setBackgroundColor(Color.TRANSPARENT);
		ViewGroup.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		headerView.setLayoutParams(params);
		addHeaderView(headerView);
		translationTarget = this;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
		// lastVisible and totalCount are both last indices, header included: with 10 rows in total
		// and 4 visible from row 6, both are 9, so the bottom is reached.
		lastVisible = firstVisibleItem + visibleItemCount - 1;
		totalCount = totalItemCount - 1;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstVisible == 0 || lastVisible == totalCount) {
				pulling = true;
				downY = (int)ev.getY();
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			// A drag that starts mid-list begins pulling where it first reaches an edge, so the
			// distance is measured from that point.
			if (!pulling && (firstVisible == 0 || lastVisible == totalCount)) {
				pulling = true;
				downY = (int)ev.getY();
			}
			if (pulling) {
				int y = (int)ev.getY();
				int dy = y - downY;
				int yi = y - downY;
				// pullUp is set when the finger moved up (dy < 0). It later selects which
				// restore message is sent.
				if (yi < 0) {
					yi = -yi;
					pullUp = true;
				} else {
					pullUp = false;
				}
				if (yi < 0) {
					pulling = false;
					break;
				}
				// For example a 100-pixel drag gives 50 pixels of header or shift.
				int height = (int)(yi * 0.5f);
				headerHeight = height;
				// Pulling up shifts the list; pulling down grows the header
				if (dy < 0) {
					translationTarget.setTranslationY(-height);
					invalidate();
				} else {
					headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
					headerView.invalidate();
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
                // Repeatedly post messages that animate the view back, one pixel each 0.7 ms. A
                // restore still running is stopped first.
                if (scheduler != null) {
                    scheduler.shutdownNow();
                }
                scheduler = Executors.newScheduledThreadPool(1);
                // The task runs on a pool thread and only sends messages; the view changes happen
                // in the handler.
                scheduler.scheduleAtFixedRate(new Runnable() {							
						@Override
						public void run() {
							Message msg;
							if (pullUp) {
								msg = handler.obtainMessage();
								msg.what = 1;
							} else {
								msg = handler.obtainMessage();
								msg.what = 0;
							}
							handler.sendMessage(msg);
						}
					}
                    ,0,700, TimeUnit.MICROSECONDS);
                pulling = false;
			}
			
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	private ScheduledExecutorService scheduler;
	/**
	 * Built without a Looper, so it handles messages on the thread that constructed the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:
				{
					LayoutParams params = (LayoutParams) headerView.getLayoutParams();
					// Shrinks the header by 1 pixel per message, not below 0, and stops the
					// scheduler once the height reaches 0.
					params.height = Math.max(0, params.height - 1);
					headerView.setLayoutParams(params);
					headerView.invalidate();
					if (params.height <= 0) {
						scheduler.shutdownNow();
					}
				}
			break;
			
			// A pull up is undone at once, so the first message also stops the scheduler.
			case 1:
			{
				translationTarget.setTranslationY(0);
				invalidate();
				scheduler.shutdownNow();
			}
			break;
			default:
				break;
			}
		}
	};
	
}
