/*
 * Specializes the item adapter to a NotificationWrapper item and stores three optional callbacks
 * that subclasses can forward to: a click, a long click and a group-position item action. The
 * class declares itself a click and long-click listener but leaves onClick and onLongClick to
 * subclasses.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.selsavan.point.model.NotificationWrapper;

abstract public class ClickableAdapter extends BaseItemAdapter<NotificationWrapper> implements View.OnClickListener, View.OnLongClickListener {
    protected View.OnClickListener clickListener;
    protected View.OnLongClickListener longClickListener;
    /**
     * Receives the group position of a row; it stays null unless setItemClickListener is called.
     */
    protected ItemClickListener itemClickListener;

    public ClickableAdapter(NotificationWrapper item, LayoutInflater inflater) {
        super(item, inflater);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface ItemClickListener {
        void onItemAction(int groupPosition);
    }
}
