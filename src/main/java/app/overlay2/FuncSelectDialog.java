/*
 * Fills the picker's two lists during the background load. items gets every function of
 * FuncManager. selectedItems gets only those whose key does not appear in the list passed to the
 * constructor.
 */
package app.overlay2;

import android.text.TextUtils;
import android.widget.ImageView;

import com.selsavan.point.model.FuncItemData;
import com.selsavan.point.model.ItemData;

import java.util.List;

import app.media.FuncManager;
import listener.EditListener;

/**
 * Picker of the quick-functions page: every function of FuncManager that the page's list does
 * not hold when the picker loads.
 */
public class FuncSelectDialog extends AppSelectDialog<FuncItemData> {
    private List<FuncItemData> selected;

    public FuncSelectDialog(EditListener listener, List<FuncItemData> selected) {
        super(listener);
        // Read by the load, which starts 100 ms after the base constructor has returned.
        this.selected = selected;
    }

    private boolean isSelected(String itemKey) {
        // A linear scan compared by itemKey; TextUtils.equals treats two null keys as equal, so a
        // function with a null key matches any listed item with a null key.
        for (FuncItemData item : selected) {
            if (TextUtils.equals(item.itemKey, itemKey)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void loadItemsInBackground() {
        // Both lists are cleared first, so a repeated load replaces their contents rather than
        // appending.
        items.clear();
        selectedItems.clear();
        for (FuncItemData item : FuncManager.getInstance().getFuncItems()) {
            items.add(item);
            if (!isSelected(item.itemKey)) {
                selectedItems.add(item);
            }
        }
    }

    @Override
    protected void bindIcon(ImageView iconView, ItemData itemData) {
        iconView.setImageDrawable(itemData.getIcon());
    }
}
