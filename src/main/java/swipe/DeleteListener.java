package swipe;

/**
 * Called when a row of a swipe list is swiped away; position is the row's flat list position.
 * Returns true when the row was handled.
 */
public interface DeleteListener {
    boolean onDelete(int position);
}
