/*
 * Shows an overlay window with a four-column grid of items that the user can tap away one by one
 * and that can later be put back. Subclasses fill the lists in loadItemsInBackground, which runs
 * on TaskExecutor after a short delay, and draw each icon in bindIcon. The adapter shows only
 * selectedItems, while items keeps the full order that insertByPackage uses to place a returning
 * item. show and dismiss work as a pair: they register and drop a screen-off receiver, tell the
 * EditListener that editing started or ended, and resize DialogLayer and switch its scrolling.
 * getWindowLayoutParams places the window beside DialogLayer in landscape and below it in
 * portrait.
 */
package app.overlay2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.layer.CommonDialogLayer;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.model.ItemData;
import com.selsavan.point.widget.WrapGridLayoutManager;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.Iterator;

import action.ActionManager;
import listener.EditListener;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.TaskExecutor;
import app.util.ThemeResources;
import app.util.TouchFeedback;
import app.util.ViewFinder;

public abstract class AppSelectDialog<TItemData extends ItemData> extends CommonDialogLayer {
    /**
     * May be null; every use checks it first, so the dialog also works without a listener.
     */
    private EditListener listener;
    protected Context appContext;

    private RecyclerView recyclerView;
    private View loadingView;

    /**
     * Null until initViews runs, which is why setBackground checks it.
     */
    private AppAdapter adapter;
    /**
     * The items the grid shows, in display order; adapter positions index straight into this list.
     */
    protected ArrayList<ItemData> selectedItems;
    /**
     * The full list of items in their fixed order. It is only read here, to work out where a
     * reinserted item belongs among the ones still shown.
     */
    protected ArrayList<ItemData> items;

    /**
     * Doubles as the registration flag: non-null exactly while the receiver is registered.
     */
    private ScreenOffReceiver screenOffReceiver;

    public AppSelectDialog(EditListener listener) {
        super();
        this.listener = listener;
        init();
    }

    /**
     * Idempotent both ways, so repeated show or dismiss calls never register twice or unregister a
     * receiver that is not registered.
     */
    private void setReceiverRegistered(boolean registered) {
        if (registered) {
            if (screenOffReceiver == null) {
                screenOffReceiver = new ScreenOffReceiver();
                screenOffReceiver.register();
            }

        } else {
            if (screenOffReceiver != null) {
                screenOffReceiver.unregister();
                screenOffReceiver = null;
            }
        }

    }

    private void init() {
        // Must come first, because initViews inflates with appContext.
        appContext = MyApplication.getInstance();
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
        // Called before initViews has created the adapter, so the override below relies on its
        // null check.
        setAnimDuration(0);
        setBackground();
        initViews();
        // Has to follow initViews, because loadData uses loadingView and the adapter.
        loadData();
    }

    private void initViews() {
        LayoutInflater li = LayoutInflater.from(appContext);
        View v = li.inflate(R.layout.dialog_select_app, null);
        addContent(v);

        recyclerView = v.findViewById(R.id.rv_select_app);
        // Four columns, the same count show sets up again each time the dialog opens.
        WrapGridLayoutManager glm = new WrapGridLayoutManager(appContext, 4);
        recyclerView.setLayoutManager(glm);
        // Each cell gets 6dp on every side, so two neighbouring cells end up 12dp apart and the
        // outer cells sit 6dp from the edge.
        SpacingDecoration itemDecoration = new SpacingDecoration(ScreenUtils.dpToPx(6));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new AppAdapter();
        recyclerView.setAdapter(adapter);
        loadingView = ViewFinder.findChildView(v, R.id.empty_loading_progress);
    }

    protected abstract void loadItemsInBackground();

    protected abstract void bindIcon(ImageView iconView, ItemData itemData);

    /**
     * The loading view stays visible until the completion callback runs. That callback refreshes
     * the whole grid, so subclasses must fill selectedItems in loadItemsInBackground rather than
     * notify the adapter item by item.
     */
    private void loadData() {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                loadItemsInBackground();
            }
        }, 100, new TaskExecutor.Callback() {
            @Override
            public void onComplete() {
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setBackground() {
        super.setBackground();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach what lies behind it, while
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them to this window.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        Point realSize = ScreenUtils.getScreenSize();
        setMaskVisible(false);
        // Default top padding; the portrait branch may replace it with one that also leaves room
        // for the navigation bar.
        recyclerView.setPadding(0, ScreenUtils.dpToPx(20), 0, 0);
        if (ScreenUtils.isLandscape()) {
            // Uses the same window type as DialogLayer when that is TYPE_TOAST, so both windows
            // share one layer type.
            if (DialogLayer.getInstance().getWindowLayoutParams().type == WindowManager.LayoutParams.TYPE_TOAST) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;

            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }

            realSize = ScreenUtils.getScreenSize();
            Rect rect = ScreenUtils.getLayoutRect();
            // Fills the screen to the right of DialogLayer's area. For example, with a 2000x1000
            // screen and a 400px-wide layout rect, the window gets x=400, width 1600 and height
            // 1000.
            params.width = realSize.x - rect.width();
            params.height = realSize.y;
            params.x = rect.width();
            params.y = 0;
        } else { // Portrait
            if (ActionManager.getInstance().isActive()) {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

            } else {
                if (DialogLayer.getInstance().getWindowLayoutParams().type == WindowManager.LayoutParams.TYPE_TOAST) {
                    params.type = WindowManager.LayoutParams.TYPE_TOAST;

                } else {
                    params.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                // The real size includes the system bars, so the window can reach the very bottom
                // of the screen; the padding below keeps the last row above the navigation bar.
                realSize = ScreenUtils.getRealScreenSize();
                if (ScreenUtils.hasNoHardwareKeys(appContext)) {
                    recyclerView.setPadding(0, ScreenUtils.dpToPx(20), 0, ScreenUtils.getNavigationBarHeight());
                }
            }

            setMaskVisible(true);
            params.x = 0;
            // Starts just below DialogLayer. For example, with a 1080x2340 real screen and a
            // layout height of 600, y=600 and the height is 1740, plus 10dp when ActionManager is
            // not active.
            params.y = DialogLayer.getInstance().getLayoutHeight();
            params.width = realSize.x;
            params.height = realSize.y - params.y;
            if (!ActionManager.getInstance().isActive()) {
                params.height += ScreenUtils.dpToPx(10);
            }
        }

        layoutParams = params;
        return layoutParams;
    }

    /**
     * Hook run on every show, after the receiver is registered and before the grid is laid out; it
     * does nothing by default.
     */
    public void onPrepare() {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Undoes everything show set up, in the same terms: receiver, listener state, DialogLayer
        // size and scrolling.
        setReceiverRegistered(false);
        if (listener != null) {
            listener.onEditingChanged(false);
        }
        DialogLayer.getInstance().refreshSize(false);
        DialogLayer.getInstance().setScrollEnabled(true);
    }

    @Override
    public void show() {
        super.show();
        // Switching the screen off dismisses the dialog while it is shown.
        setReceiverRegistered(true);
        onPrepare();
        if (ScreenUtils.isLandscape()) {
            // The layout manager is replaced on every show, and the margins depend on the
            // orientation: a 4dp left margin in landscape and a 4dp top margin in portrait.
            WrapGridLayoutManager glm = new WrapGridLayoutManager(appContext, 4);
            recyclerView.setLayoutManager(glm);
            setMargins(ScreenUtils.dpToPx(4), 0, 0, 0);
        } else {
            WrapGridLayoutManager glm = new WrapGridLayoutManager(appContext, 4);
            recyclerView.setLayoutManager(glm);
            setMargins(0, ScreenUtils.dpToPx(4), 0, 0);
        }
        if (listener != null) {
            listener.onEditingChanged(true);
        }
        DialogLayer.getInstance().refreshSize(true);
        DialogLayer.getInstance().setScrollEnabled(false);
    }

    protected void addItem(ItemData itemData, int position) {
        // Clamps to the end of the list, so a position of 5 with 3 shown items appends at index 3.
        final int pos = Math.min(selectedItems.size(), position);
        selectedItems.add(pos, itemData);
        adapter.notifyItemInserted(pos);
    }

    /**
     * Offers the item with this key again, after the page has removed it. It pops in at its place
     * in the order of items; a key that is already offered, or unknown, is ignored.
     */
    public void insertByPackage(String itemKey) {
        // position counts the items before the target in items that are still shown. For example,
        // with items [A,B,C,D] and shown [A,D], inserting C gives position 1, so C lands between A
        // and D.
        ItemData target = null;
        int position = 0;
        for (ItemData itemData : items) {
            if (TextUtils.equals(itemData.itemKey, itemKey)) {
                target = itemData;
                break;
            }
            if (selectedItems.contains(itemData)) {
                position++;
            }
        }

        if (target == null || selectedItems.contains(target)) {
            return;
        }
        // checked marks the item to play its pop-in animation on its next bind, and lastUpdate
        // limits that animation to a bind within 500ms.
        target.checked = true;
        target.lastUpdate = System.currentTimeMillis();
        addItem(target, position);
    }

    protected void removeItem(int position) {
        // Out-of-range positions are ignored, which includes the list size that onClick produces
        // when it finds no match.
        if (0 <= position && position < selectedItems.size()) {
            selectedItems.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Replaces whatever offsets the base call set with equal spacing on all four sides.
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }

    private class AppAdapter extends RecyclerView.Adapter<AppViewHolder> implements View.OnClickListener {
        /**
         * True while a removal animation runs; onClick ignores taps during that time so two
         * removals cannot overlap.
         */
        boolean animating;

        @Override
        public int getItemCount() {
            return selectedItems.size();
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            final ItemData itemData = selectedItems.get(position);
            // Keeps the bound view on the item so the show and dismiss animations can reach it
            // without looking it up again.
            itemData.view = holder.itemView;
            // Recycled views may keep the alpha and scale of an earlier animation, so every bind
            // resets them first.
            resetView(itemData.view);
            // The tag is how onClick gets from the tapped view back to its item.
            holder.itemView.setTag(R.id.fit_windows_visibility, itemData);
            holder.title.setText(itemData.getLabel());
            ThemeResources.setTextThemeColor(holder.title, R.color.color_tv_grid_item_name);
            // Clears the old icon so a recycled cell does not briefly show another item's icon
            // before bindIcon sets the new one.
            holder.icon.setImageDrawable(null);
            bindIcon(holder.icon, itemData);
            if (itemData.checked) {
                // Cleared before animating, so later rebinds, for example after scrolling, do not
                // play the pop-in again.
                itemData.checked = false;
                showItemAnimation(itemData);
            }
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(appContext);
            final View v = inflater.inflate(R.layout.rv_item_select_app, null);
            v.setOnClickListener(this);
            TouchFeedback.applyStyle(v);
            return new AppViewHolder(v);
        }

        private void dismissItem(ItemData itemData, int position) {
            // The listener decides whether a tapped item may go; with no listener, taps never
            // remove anything.
            if (listener != null && listener.shouldDismiss(itemData)) {
                dismissWithAnimation(itemData, position);
            }
        }

        private void showItemAnimation(ItemData itemData) {
            if (itemData == null || itemData.view == null) {
                return;
            }

            // Skips the pop-in if the bind comes more than 500ms after insertByPackage stamped the
            // item.
            if (System.currentTimeMillis() - itemData.lastUpdate > 500) {
                return;
            }

            final View view = itemData.view;
            // The update listener below applies the animated value to alpha and both scales, so
            // the item grows from nothing to full size in 200ms.
            ObjectAnimator va = ObjectAnimator.ofFloat(view, "show", 0, 1).setDuration(200);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (Float) animation.getAnimatedValue();
                    view.setAlpha(currentValue);
                    view.setScaleX(currentValue);
                    view.setScaleY(currentValue);
                }
            });
            va.start();
        }

        private void dismissWithAnimation(final ItemData itemData, final int position) {
            animating = true;
            if (itemData == null || itemData.view == null) {
                return;
            }
            final View view = itemData.view;
            ObjectAnimator va = ObjectAnimator.ofFloat(view, "dismiss", 1, 0).setDuration(200);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (Float) animation.getAnimatedValue();
                    view.setAlpha(currentValue);
                    view.setScaleX(currentValue);
                    view.setScaleY(currentValue);
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removes at the position captured when the item was tapped, after the fade
                    // has finished.
                    removeItem(position);
                    // Restores alpha and scale after 100ms, so that when the view is recycled it
                    // does not stay invisible.
                    MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetView(view);
                        }
                    }, 100);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            va.start();
        }

        final void resetView(View view) {
            view.setAlpha(1f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        }

        @Override
        public void onClick(View v) {
            // Taps during a removal are ignored.
            if (animating) {
                return;
            }
            final Object tag = v.getTag(R.id.fit_windows_visibility);
            // The instanceof test on its own also rejects a null tag.
            if (tag == null || !(tag instanceof ItemData)) {
                return;
            }

            final ItemData itemData = (ItemData) tag;
            // Counts the shown items before the tapped one by comparing keys. If none matches,
            // position ends at selectedItems.size(), which removeItem treats as out of range.
            int position = 0;
            for (ItemData selItem : selectedItems) {
                if (TextUtils.equals(selItem.itemKey, itemData.itemKey)) {
                    break;
                }
                position ++;
            }

            dismissItem(itemData, position);
        }
    }

    private class AppViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public AppViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_quick_app);
            icon = itemView.findViewById(R.id.iv_quick_app);
            View backgroundView = itemView.findViewById(R.id.layout_quick_app_content);
            // Sets the title colour once here; onBindViewHolder applies it again on every bind.
            ThemeResources.setTextThemeColor(title, R.color.color_tv_grid_item_name);
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registered on the application context, so the same context must be used to
            // unregister.
            MyApplication.getInstance().registerReceiver(this, filter);
        }

        public void unregister() {
            MyApplication.getInstance().unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.logInfo("收到广播:" + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Dismisses through mainHandler, so the window and receiver changes run on the
                // main thread.
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

        }
    }
}
