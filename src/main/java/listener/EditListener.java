package listener;

import android.view.View;

import com.selsavan.point.model.ItemData;

/**
 * Callbacks of an editable grid (DragSortAdapter) and of the picker that adds to it
 * (AppSelectDialog). The page that owns both implements it.
 */
public interface EditListener {

    /** A grid item was tapped outside edit mode. */
    void onItemClick(View view, ItemData itemData);

    /** A grid item was tapped in edit mode: it is removed and offered in the picker again. */
    void onEditItemClick(ItemData itemData);

    /** The grid's items or their order changed and should be saved. */
    void onItemsChanged();

    /** The grid entered or left edit mode; the picker opens or closes with it. */
    void onEditModeChanged(boolean editMode);

    /** The picker was shown or dismissed; the grid's edit mode follows it. */
    void onEditingChanged(boolean editing);

    /** A picker item was tapped. Returns true when it was taken, so the picker drops it. */
    boolean shouldDismiss(ItemData itemData);
}
