/*
 * Backs a list view with a list of items and leaves building each row view to subclasses through
 * createView. getView asks createView for the row, then walks the clickListeners map and attaches
 * a click handler to each child view whose id is a key. Every child click then reports the row,
 * the child, the position and the item to the matching ClickListener. getItemId is simply the
 * position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

abstract public class BindingAdapter<E> extends BaseAdapter {
    public List<E> items;
    public LayoutInflater inflater;
    /**
     * Keyed by child view id. It is null until a caller assigns it, and while it is null getView
     * binds no child clicks.
     */
    public Map<Integer, ClickListener> clickListeners;

    public BindingAdapter(Context context, List<E> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Runs on every getView, so a recycled row gets its handlers replaced with ones that carry the
     * new position and item. An id that is not found in the row, or that maps to a null listener,
     * is skipped.
     */
    private void bindClickListeners(final View v, final Integer key, final Object data) {
        if (clickListeners != null) {
            for (Integer resId : clickListeners.keySet()) {
                final View childView = v.findViewById(resId);
                final ClickListener clickListener = clickListeners.get(resId);
                if (childView != null && clickListener != null) {
                    childView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.onChildClick(v, view, key, data);
                        }
                    });
                }
            }
        }
    }

    public abstract View createView(int position, View convertView, ViewGroup parent);

    public List<E> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position, including a negative one, gives null instead of
        // throwing.
        if (items != null && items.size() > position && position >= 0) return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = createView(position, convertView, parent);
        // Binding must come after createView because the handlers attach to the view it returns.
        bindClickListeners(convertView, position, getItem(position));
        return convertView;
    }

    public interface ClickListener {
        void onChildClick(View rowView, View childView, Integer key, Object data);
    }
}
