/*
 * Grid adapter for up to nine AppItem entries, plus a trailing add cell while fewer than nine
 * exist, with an edit mode for reordering and removal. Clicking an item reports it to the
 * EditListener; long-pressing an item enters edit mode, and clicking the add cell toggles it. Edit
 * mode attaches the ItemTouchHelper and routes touches on item cells through onTouch, where moving
 * past touch slop starts a drag through the SwipeRemover. onItemMove and onItemSwiped change the
 * caller's list and notify the RecyclerView, and onClick ignores clicks while animating is set.
 */
package com.selsavan.point.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selsavan.point.MyApplication;
import com.selsavan.point.callback.EditListener;
import com.selsavan.point.callback.recycleview.ItemTouchAdapter;
import com.selsavan.point.callback.recycleview.SimpleItemTouchHelperCallback;
import com.selsavan.point.callback.recycleview.SwipeRemover;
import com.selsavan.point.helper.MotionUtils;
import com.selsavan.point.model.AppItem;
import com.selsavan.point.util.ClickEffectUtils;
import com.selsavan.point.util.DimenUtils;
import com.selsavan.point.util.ResourceUtils;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

public class EditableAdapter extends RecyclerView.Adapter<AppViewHolder> implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemTouchAdapter {

    /**
     * The constructor stores the caller's list object itself, so moves and swipes here change that
     * list.
     */
    List items = new ArrayList();

    private Context context;
    private RecyclerView recyclerView;
    private SwipeRemover dragCallback;
    /**
     * Set when a dismiss animation starts; while true, onClick ignores every click.
     */
    boolean animating;

    private boolean editMode;
    EditListener editListener;

    ItemTouchHelper touchHelper;
    /**
     * Both reset on ACTION_DOWN: dragStarted suppresses the click on ACTION_UP once a drag began,
     * and touchMoved lets the slop check start at most one drag per gesture.
     */
    private boolean dragStarted;
    private boolean touchMoved;
    private Point downPoint = new Point();
    private Point movePoint = new Point();

    /**
     * Posts an ItemRefreshRunnable for the position to the application's handler, so the refresh
     * runs later rather than inside the current call.
     */
    final void deferItemRefresh(final AppItem item, final int position) {
        MyApplication.getInstance().handler.post(new ItemRefreshRunnable(this, position));
    }

    private void animateItemShow(AppItem item) {
        if (item == null || item.itemView == null) {
            return;
        }

        final View animView = item.itemView;
        // Animates a "show" property from 0 to 1 over 200 ms, passing each frame to a
        // ShowUpdateListener bound to the view.
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(animView, "show", 0, 1).setDuration(200);
        showAnim.addUpdateListener(new ShowUpdateListener(this, animView));
        showAnim.start();
    }

    /**
     * Bound holders are reused, so this restores the full alpha and scale that an earlier
     * animation on the view may have changed.
     */
    final void resetViewState(View layout) {
        layout.setAlpha(1.0f);
        layout.setScaleX(1.0f);
        layout.setScaleY(1.0f);
    }

    private void resizeItemView(View bindView) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bindView.getLayoutParams();
        if (lp == null) {
            return;
        }

        // Three cells per row and column with four spacing gaps: width 1000 and spacing 10 give
        // (1000 - 40) / 3 = 320. A zero measurement, as before layout, keeps the old size.
        if (recyclerView.getMeasuredWidth() > 0) {
            lp.width = (recyclerView.getMeasuredWidth() - DimenUtils.getSpacing() * 4) / 3;
        }

        if (recyclerView.getMeasuredHeight() > 0) {
            lp.height = (recyclerView.getMeasuredHeight() - DimenUtils.getSpacing() * 4) / 3;
        }

        bindView.setLayoutParams(lp);
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    public EditableAdapter(Context context, RecyclerView recyclerView, List items) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.items = items;

        dragCallback = new ItemSwipeRemover(this);

        ItemTouchHelper.Callback itemTouchHelperCallback = new SimpleItemTouchHelperCallback(this);
        touchHelper = new ItemTouchHelper(itemTouchHelperCallback);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Positions at or past the list end, such as the add cell at index items.size(), are
        // ignored, so the add cell never moves.
        if (fromPosition < items.size() && toPosition < items.size()) {
            AppItem taskItem = (AppItem) items.remove(fromPosition);
            items.add(toPosition, taskItem);
            notifyItemMoved(fromPosition, toPosition);
        }
        return false;
    }

    @Override
    public void onItemSwiped(int position) {
        // The position must index an existing item; an out-of-range index makes the list throw.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void animateItemDismiss(AppItem item, final int position) {
        if (item == null || item.itemView == null) {
            return;
        }

        final View animView = item.itemView;
        animating = true;
        // Runs a "dismiss" property from 1 to 0 over 200 ms; DismissAnimatorListener receives the
        // item, position and view for when the animation ends.
        ObjectAnimator dismissAnim = ObjectAnimator.ofFloat(animView, "dismiss", 1, 0).setDuration(200);
        dismissAnim.addUpdateListener(new DismissUpdateListener(this, animView));
        dismissAnim.addListener(new DismissAnimatorListener(this, item, position, animView));
        dismissAnim.start();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Setting the current mode again returns early, so listeners are not notified twice.
        if (this.editMode == editMode) {
            return;
        }

        this.editMode = editMode;
        // A full rebind lets every cell show or hide its remove icon and gain or lose its touch
        // listener.
        notifyDataSetChanged();

        if (this.editMode) {
            MotionUtils.vibrate(30L);
            if (editListener != null) {
                editListener.onEditModeChanged(true);
            }

            // The touch helper handles drags only while attached; passing null on exit detaches
            // it.
            touchHelper.attachToRecyclerView(recyclerView);
        } else {

            if (editListener != null) {
                editListener.onEditModeChanged(false);
                editListener.onEditModeExit();
            }

            touchHelper.attachToRecyclerView(null);
        }
    }

    public void bindItemView(AppViewHolder viewHolder, int position) {
        ClickEffectUtils.applyPressEffect(viewHolder.clickArea);

        // 末尾的添加项
        boolean showActionIcon = position == getItemCount() - 1 && items.size() != 9;

        resetViewState(viewHolder.itemView);

        // 67108864: 数据标签键, 134217728: ViewHolder标签键
        if (showActionIcon) {
            viewHolder.addIcon.setVisibility(View.VISIBLE);
            viewHolder.iconContainer.setVisibility(View.GONE);

            // A null data tag marks the add cell, which onClick treats as an edit-mode toggle and
            // onLongClick ignores.
            viewHolder.itemView.setTag(67108864, null);

            viewHolder.clickArea.setTag(67108864, null);
            viewHolder.clickArea.setTag(134217728, viewHolder);
        } else {
            AppItem item = (AppItem) items.get(position);
            // The item keeps references to its current views so later show and dismiss animations
            // can find them.
            item.itemView = viewHolder.itemView;
            item.iconView = viewHolder.iconView;
            viewHolder.addIcon.setVisibility(View.GONE);
            viewHolder.iconContainer.setVisibility(View.VISIBLE);

            viewHolder.iconView.setImageDrawable(item.getIcon());
            viewHolder.nameView.setText(item.getName());

            // 处理item名称颜色
            ResourceUtils.setTextColor(viewHolder.nameView, R.color.color_tv_grid_item_name);

            viewHolder.itemView.setTag(67108864, item);
            viewHolder.clickArea.setTag(67108864, item);
            viewHolder.clickArea.setTag(134217728, viewHolder);

            // pendingShow is cleared on bind, so the show animation plays only once for an item.
            if (item.pendingShow) {
                item.pendingShow = false;
                animateItemShow(item);
            }
        }

        if (editMode) {
            viewHolder.removeIcon.setVisibility(View.VISIBLE);
            if (showActionIcon) {
                viewHolder.clickArea.setOnTouchListener(null);
            } else {
                viewHolder.clickArea.setOnTouchListener(this);
            }
        } else {
            viewHolder.removeIcon.setVisibility(View.INVISIBLE);
            viewHolder.clickArea.setOnTouchListener(null);
        }

        resizeItemView(viewHolder.clickArea);
    }

    @Override
    public int getItemCount() {
        int size = items.size();
        // One extra slot for the add cell, capped at nine: 3 items give 4, 8 give 9, and 9 or more
        // give 9.
        if (size < 9) {
            size += 1;
        }

        return Math.min(size, 9);
    }

    @Override
    public void onBindViewHolder(AppViewHolder viewHolder, int position) {
        bindItemView(viewHolder, position);
    }

    @Override
    public void onClick(View view) {
        if (animating) {
            return;
        }

        // Item cells carry an AppItem in this tag and the add cell carries null; any other object
        // is ignored.
        Object data = view.getTag(67108864);
        if (data != null) {
            if (!(data instanceof AppItem)) {
                return;
            }

            AppItem item = (AppItem) data;
            if (editMode) {
                if (editListener != null) {
                    editListener.onItemSelected(item);
                }
            } else {
                if (editListener != null) {
                    editListener.onItemClicked(view, item);
                }
            }
        } else {
            if (editMode) {
                setEditMode(false);
            } else {
                setEditMode(true);
            }
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create new views (invoked by the layout manager)

        View rootView = LayoutInflater.from(context).inflate(R.layout.rv_item_quick_app, null);
        // Every cell sends its clicks and long clicks back to this adapter.
        rootView.setOnClickListener(this);
        rootView.setOnLongClickListener(this);

        return new AppViewHolder(rootView);
    }

    @Override
    public boolean onLongClick(View view) {
        Object data = view.getTag(67108864);
        // A long press only enters edit mode and only from an item cell; returning false leaves
        // the event unconsumed in edit mode or on the add cell.
        if (editMode || data == null) {
            return false;
        }

        if (!(data instanceof AppItem)) {
            return false;
        }

        setEditMode(true);

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!editMode) {
            return false;
        }

        // The ViewHolder comes from the tag set in bindItemView; without one the event is still
        // consumed and nothing else happens.
        Object viewHolderObj = v.getTag(134217728);
        if (viewHolderObj == null || !(viewHolderObj instanceof RecyclerView.ViewHolder)) {
            return true;
        }

        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) viewHolderObj;
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                touchMoved = false;
                dragStarted = false;
                downPoint.set((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // This listener consumes the whole gesture, so a tap that started no drag is
                // forwarded to onClick by hand.
                if (!dragStarted) {
                    onClick(v);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                movePoint.set((int) event.getX(), (int) event.getY());
                // A drag starts once the finger moves farther than the system touch slop from the
                // down point, and only once per gesture.
                if (!touchMoved && MotionUtils.distance(movePoint, downPoint) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                    dragStarted = true;
                    touchMoved = true;

                    dragCallback.startDrag(viewHolder);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragCallback.startDrag(viewHolder);
                break;
        }

        return true;
    }
}
