package com.selsavan.point.callback.recycleview;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag-and-drop and swipe rules for list items. Moves are reported to the listener, and swiped
 * items are handed to SwipeRemover by adapter position.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
	private final ItemMoveListener moveListener;

	public SimpleItemTouchHelperCallback(ItemMoveListener listener) {
		moveListener = listener;
	}
	
	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		// Swiping fades the view in onChildDraw, so full opacity is restored here. Otherwise a
		// recycled view could reappear partly transparent.
		viewHolder.itemView.setAlpha(1.0f);

		if (viewHolder instanceof ItemTouchViewHolder) {
			// Tell the view holder it's time to restore the idle state
			ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
			itemViewHolder.onItemClear();
		}
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Grids allow dragging in all four directions and disable swipe. Other layouts drag only
		// vertically and swipe horizontally in either direction.
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			final int swipeFlags = 0;
			return makeMovementFlags(dragFlags, swipeFlags);
		} else {
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
			return makeMovementFlags(dragFlags, swipeFlags);
		}
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return true;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			// Fade out the view as it is swiped out of the parent's bounds
			final float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
			viewHolder.itemView.setAlpha(alpha);
			viewHolder.itemView.setTranslationX(dX);
		} else {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// Items of different view types are never swapped. Returning false leaves the list as it
		// is, and the listener is not told.
		if (source.getItemViewType() != target.getItemViewType()) {
			return false;
		}

		// Notify the listener of the move
		moveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// We only want the active item to change
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			if (viewHolder instanceof ItemTouchViewHolder) {
				ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
				itemViewHolder.onItemSelected();
			}
		}

		// Runs for every state, including idle. The holder is only notified for non-idle states.
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		SwipeRemover.remove(viewHolder.getAdapterPosition());
	}
}
