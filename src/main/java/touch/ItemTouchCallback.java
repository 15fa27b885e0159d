package touch;

import android.graphics.Canvas;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Drag-and-drop and swipe rules for list items. Moves are reported to the listener, and swiped
 * items are handed to the adapter's onItemDismiss by adapter position.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
	private final ItemTouchAdapter moveListener;

	public ItemTouchCallback(ItemTouchAdapter listener) {
		moveListener = listener;
	}
	
	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		// Swiping fades the view in onChildDraw, so full opacity is restored here. Otherwise a
		// recycled view could reappear partly transparent.
		viewHolder.itemView.setAlpha(1.0f);

		if (viewHolder instanceof DragStateListener) {
			// Tell the view holder it's time to restore the idle state
			DragStateListener itemViewHolder = (DragStateListener) viewHolder;
			itemViewHolder.onDragEnded();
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
			if (viewHolder instanceof DragStateListener) {
				DragStateListener itemViewHolder = (DragStateListener) viewHolder;
				itemViewHolder.onDragStarted();
			}
		}

		// Runs for every state, including idle. The holder is only notified for non-idle states.
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		moveListener.onItemDismiss(viewHolder.getAdapterPosition());
	}
}
