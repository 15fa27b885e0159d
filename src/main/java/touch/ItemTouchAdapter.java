/*
 * Callbacks for moving an item between two positions and dismissing the item at one position.
 */
package touch;

public interface ItemTouchAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
