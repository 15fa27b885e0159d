/*
 * Shows up to nine items in a RecyclerView grid, plus a trailing add slot while fewer than nine
 * items exist, and lets the user reorder items by dragging once edit mode is on. A long press on
 * an item or a tap on the add slot switches edit mode through setEditMode, which rebinds every
 * row, attaches or detaches the ItemTouchHelper and tells the EditListener. In edit mode onTouch
 * watches each item's root layout, starts a drag once the finger passes the touch slop, and treats
 * a release without a drag as a click; moves and dismissals from the helper arrive in onItemMove
 * and onItemDismiss. animateRemove fades and shrinks a view, after which removeItem drops the item
 * on the main handler and a delayed runnable restores the view. Rows find their item and their
 * holder through two numeric view tags.
 */
package adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.model.FuncItemData;
import com.selsavan.point.model.ItemData;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

import app.media.FlashManager;
import app.media.FuncManager;
import app.util.ScreenUtils;
import app.util.ThemeResources;
import app.util.TouchFeedback;
import app.utils.DeviceUtils;
import listener.EditListener;
import touch.ItemTouchAdapter;
import touch.ItemTouchCallback;
import touch.ViewHolderSelectionListener;

public class DragSortAdapter<TItemData extends ItemData> extends RecyclerView.Adapter<QuickAppViewHolder>
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemTouchAdapter {
    private Context context;
    private RecyclerView recyclerView;
    /**
     * The constructor replaces this with the caller's list, which the adapter then changes
     * directly on moves and removals.
     */
    private List<TItemData> items = new ArrayList<>();
    private EditListener callback;
    private ItemTouchHelper touchHelper;
    private ViewHolderSelectionListener dragStarter;
    private boolean inEditMode;
    /**
     * The touch-down and latest move positions, reused across gestures and compared against the
     * touch slop.
     */
    private Point downPoint = new Point();
    private Point currentPoint = new Point();
    /**
     * touchMoved stops one gesture from starting more than one drag; dragStarted tells ACTION_UP
     * and ACTION_CANCEL whether a drag began.
     */
    private boolean touchMoved;
    private boolean dragStarted;
    /**
     * Package-private so DismissAnimatorListener can clear it; while it is true, onClick ignores
     * taps.
     */
    boolean animating;

    public DragSortAdapter(Context context, RecyclerView recyclerView, List<TItemData> items) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.items = items;
        // Reading touchHelper inside this callback works even though touchHelper is assigned on
        // the next statement, because the callback runs only later, during a touch gesture.
        dragStarter = new ViewHolderSelectionListener() {
            @Override
            public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
                touchHelper.startDrag(viewHolder);
            }
        };
        // The callback gets this adapter as its ItemTouchAdapter; the helper stays detached from
        // the list until setEditMode(true).
        touchHelper = new ItemTouchHelper(new ItemTouchCallback(this));
    }

    /**
     * Posts the removal to the main handler, so the list change and notifyItemRemoved run later on
     * that thread. They use the position captured when the call was made, and the EditListener is
     * then told the list changed.
     */
    final void removeItem(final ItemData item, final int position) {
        MyApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                items.remove(position);
                notifyItemRemoved(position);
                if (callback != null) {
                    callback.onItemsChanged();
                }
            }
        });
    }

    /**
     * Plays only for an item that has a bound view; the update listener takes the animated value
     * from 0 to 1 over 200 ms and applies it to alpha and both scales.
     */
    private void animateIn(final ItemData item) {
        if (item == null || item.view == null) return;
        final View v = item.view;
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "show", 0F, 1F).setDuration(200L);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                v.setAlpha(value);
                v.setScaleX(value);
                v.setScaleY(value);
            }
        });
        anim.start();
    }

    /**
     * Restores full opacity and size; binds call this first so that a recycled view caught
     * mid-animation does not appear faded or shrunk.
     */
    final void resetView(View v) {
        v.setAlpha(1F);
        v.setScaleX(1F);
        v.setScaleY(1F);
    }

    /**
     * Sizes a cell to a third of the list's measured width and height after subtracting four
     * default margins. For example, a 1080-pixel width with a 16-pixel margin gives (1080 - 64) /
     * 3 = 338. A dimension keeps its old value while the list is unmeasured, and a view without
     * layout params is left alone.
     */
    private void resizeItem(View v) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (lp == null) return;
        if (recyclerView.getMeasuredWidth() > 0) {
            lp.width = (recyclerView.getMeasuredWidth() - ScreenUtils.getDefaultMargin() * 4) / 3;
        }
        if (recyclerView.getMeasuredHeight() > 0) {
            lp.height = (recyclerView.getMeasuredHeight() - ScreenUtils.getDefaultMargin() * 4) / 3;
        }
        v.setLayoutParams(lp);
    }

    private void updateFlashlight(ItemData item) {
        // For the flashlight function item, the icon is refreshed from the current flash state
        // on every bind.
        if(item instanceof FuncItemData && ((FuncItemData) item).funcId == FuncManager.FUNC_FLASHLIGHT) {
            boolean isOn = FlashManager.getInstance().isOn();
            int resId = isOn ? R.drawable.ic_func_flashlight_open : R.drawable.ic_func_flashlight_close;
            ThemeResources.setImageThemeDrawable(item.iconView, resId);
        }
    }

    /**
     * Removes the item without telling the EditListener, unlike removeItem.
     */
    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the upper bounds are checked, so a position at or past the list size, such as the
        // add slot, is ignored. Otherwise the item is taken out and reinserted: moving from 1 to 3
        // in A,B,C,D,E gives A,C,D,B,E.
        if (fromPosition < items.size() && toPosition < items.size()) {
            ItemData item = items.remove(fromPosition);
            items.add(toPosition, (TItemData) item);
            notifyItemMoved(fromPosition, toPosition);
        }
        return false;
    }

    @Override
    public int getItemCount() {
        int size = items.size();
        int maxCount = 9;
        // Adds one row for the add slot while fewer than nine items exist and never reports more
        // than nine rows. So 5 items give 6 rows, 9 items give 9, and 12 items also give 9, which
        // leaves the items past the ninth unshown.
        size = items.size() < maxCount ? size + 1 : size;
        return Math.min(size, maxCount);
    }

    public boolean isEditMode() {
        return inEditMode;
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while a removal animation runs.
        if (animating) return;
        Object data = view.getTag(67108864);
        if (data == null) {// the add slot carries no item
            setEditMode(!inEditMode);
            return;
        }
        if (!(data instanceof ItemData)) return;
        ItemData item = (ItemData) data;
        // The same tap edits the item in edit mode and opens it otherwise.
        if (inEditMode) {
            if (callback != null) {
                callback.onEditItemClick(item);
            }
        } else {
            if (callback != null) {
                callback.onItemClick(view, item);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Object data = view.getTag(67108864);
        // Only a long press on a real item outside edit mode is handled, and returning true
        // consumes it so that no click follows.
        if (inEditMode || data == null) return false;
        if (!(data instanceof ItemData)) return false;
        setEditMode(true);
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false outside edit mode lets the view handle the event as usual.
        if (!inEditMode) return false;
        Object data = view.getTag(134217728);
        // The event is still consumed when the view has no holder tag.
        if (data == null || !(data instanceof RecyclerView.ViewHolder)) return true;
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) data;
        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture clears both flags and records where it began.
                touchMoved = false;
                dragStarted = false;
                downPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                currentPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());
                // Once a drag has begun, later moves only update currentPoint.
                if (touchMoved) {
                    break;
                }
                final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                // Moving farther than the platform touch slop counts as a drag rather than a tap.
                if (DeviceUtils.distance(currentPoint, downPoint) > slop) {
                    dragStarted = true;
                    touchMoved = true;
                    dragStarter.onItemSelected(holder);
                }
                break;
            case MotionEvent.ACTION_UP:
                // onTouch consumes every event in edit mode, so the view's own click never fires;
                // a release with no drag therefore calls onClick directly.
                if (!dragStarted) {
                    onClick(view);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture cancelled before any drag began is dropped.
                if (dragStarted) {
                    // If a drag has already begun, a cancel passes the holder to startDrag again.
                    dragStarter.onItemSelected(holder);
                }
                break;
        }
        return true;
    }

    @Override
    public void onBindViewHolder(QuickAppViewHolder holder, int position) {
        // The add slot is the last row and exists only while fewer than nine items exist; with 5
        // items it is at position 5.
        boolean isAdd = position == getItemCount() - 1 && items.size() < 9;
        // A recycled row may still carry alpha and scale from an earlier animation.
        resetView(holder.itemView);
        // tag 67108864 holds the item, tag 134217728 the view holder
        if (isAdd) {
            holder.addIconView.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            // Clearing the item tags marks this row as the add slot for onClick and onLongClick.
            holder.itemView.setTag(67108864, null);
            holder.rootLayout.setTag(67108864, null);
            holder.rootLayout.setTag(134217728, holder);
        } else {
            ItemData item = items.get(position);
            // The item keeps its current views so that animateIn, animateRemove and
            // updateFlashlight can reach them.
            item.view = holder.itemView;
            item.iconView = holder.appIconView;
            holder.addIconView.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            holder.appIconView.setImageDrawable(item.getIcon());
            holder.appNameView.setText(item.getLabel());
            ThemeResources.setTextThemeColor(holder.appNameView, R.color.color_tv_grid_item_name);
            holder.itemView.setTag(67108864, item);
            holder.rootLayout.setTag(67108864, item);
            holder.rootLayout.setTag(134217728, holder);
            // checked is a one-shot flag; it is cleared before animating so the entrance animation
            // plays on this bind only.
            if (item.checked) {
                item.checked = false;
                animateIn(item);
            }
            updateFlashlight(item);
        }
        // In edit mode every row shows its delete flag, but only item rows get the drag touch
        // listener, so the add slot keeps plain click handling.
        if (inEditMode) {
            holder.deleteFlagView.setVisibility(View.VISIBLE);
            if (!isAdd) {
                holder.rootLayout.setOnTouchListener(this);
            } else {
                holder.rootLayout.setOnTouchListener(null);
            }
        } else {
            // INVISIBLE keeps the flag's space in the layout, so cells do not shift when edit mode
            // ends.
            holder.deleteFlagView.setVisibility(View.INVISIBLE);
            holder.rootLayout.setOnTouchListener(null);
        }
        // This runs on every bind, so cells follow the list's current measured size.
        resizeItem(holder.rootLayout);
    }

    @Override
    public QuickAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.rv_item_quick_app, null);
        // Click and long click go on the row's root view, while the drag touch listener is set on
        // rootLayout later, during binds.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        QuickAppViewHolder holder = new QuickAppViewHolder(view);
        TouchFeedback.setupView(holder.rootLayout);
        return holder;
    }

    public void animateRemove(final ItemData item, final int position) {
        // Nothing happens for an item with no bound view. Otherwise animating stays true until the
        // animation ends, which blocks taps in the meantime.
        if (item ==null || item.view == null) return;
        animating = true;
        final View v = item.view;
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "dismiss", 1F, 0F).setDuration(200L);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                v.setAlpha(value);
                v.setScaleX(value);
                v.setScaleY(value);
            }
        });
        // The end listener removes the item and later restores the view.
        anim.addListener(new DismissAnimatorListener(this, item, position, v));
        anim.start();
    }

    public void setCallback(EditListener callback) {
        this.callback = callback;
    }

    public void setEditMode(boolean inEditMode) {
        // Setting the current mode again does nothing, so the vibration and callbacks fire only on
        // a real change.
        if (this.inEditMode == inEditMode) return;
        this.inEditMode = inEditMode;
        // Rebinding all rows updates the delete flags and touch listeners for the new mode.
        notifyDataSetChanged();
        if (this.inEditMode) {
            DeviceUtils.vibrate(30);
            if (callback != null) {
                callback.onEditModeChanged(true);
            }
            // Drag support stays attached only while editing.
            touchHelper.attachToRecyclerView(recyclerView);
        } else {
            if (callback != null) {
                callback.onEditModeChanged(false);
                // Leaving edit mode also reports the list as changed, which covers any reordering
                // made while editing.
                callback.onItemsChanged();
            }
            touchHelper.attachToRecyclerView(null);
        }
    }

    /**
     * Ends a dismiss animation. The adapter's main-handler post removes the item, and the view is
     * restored 100 ms later. animating is cleared at once, before the posted removal has run.
     */
    class DismissAnimatorListener implements Animator.AnimatorListener {
        final DragSortAdapter adapter;
        final ItemData item;
        final int position;
        final View view;

        DismissAnimatorListener(DragSortAdapter adapter, ItemData item, int position, View view) {
            this.adapter = adapter;
            this.item = item;
            this.position = position;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            adapter.removeItem(item, position);
            MyApplication.getInstance().mainHandler.postDelayed(new ResetViewRunnable(this), 100L);
            adapter.animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        class ResetViewRunnable implements Runnable {
            final DismissAnimatorListener outer;

            ResetViewRunnable(DismissAnimatorListener outer) {
                this.outer = outer;
            }

            @Override
            public void run() {
                // Restores alpha and scale on the view that was animated out, so it is back at
                // full size if it is reused.
                outer.adapter.resetView(view);
            }
        }
    }
}
