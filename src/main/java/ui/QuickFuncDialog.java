/*
 * Shows the user's chosen quick functions as a grid: tapping a cell runs that function, and edit
 * mode lets the user add, remove and drag-reorder cells. The chosen function ids are saved as a
 * string list under "key_quick_func_list". initView first builds the RecyclerView around
 * selectedItems and then starts loadData, which writes default ids on first use and resolves the
 * stored ids against the FuncManager catalogue. onEditModeChanged opens or closes a
 * FuncSelectDialog picker that shares the same list. Picker taps reach shouldDismiss, which
 * toggles a function in or out, and each change ends in saveQuickFuncs.
 */
package ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.model.FuncItemData;
import com.selsavan.point.model.ItemData;
import com.selsavan.point.widget.WrapGridLayoutManager;
import com.evrarel.touchmaster.R;

import adapter.DragSortAdapter;
import app.media.FlashManager;
import app.media.FuncManager;
import app.overlay2.AppSelectDialog;
import app.overlay2.FuncSelectDialog;
import app.util.TaskExecutor;
import app.util.ThemeResources;
import app.util.ToastUtils;
import listener.EditListener;

import java.util.ArrayList;
import java.util.List;

public class QuickFuncDialog extends BaseDialogView implements EditListener {

    /**
     * Its order is the display order and also the order in which keys are saved.
     */
    private List<FuncItemData> selectedItems;
    /**
     * Stored ids as decimal strings. The list is created in loadSelected, so saveQuickFuncs relies
     * on a load having run first.
     */
    private List<String> selectedKeys;
    /**
     * The full function catalogue, set during loading. shouldDismiss looks up here the items it
     * adds.
     */
    private List<FuncItemData> allItems;
    private RecyclerView recyclerView;
    private DragSortAdapter adapter;
    /**
     * Picker shown during edit mode. It is created on the first startHelper and reused after that.
     */
    private AppSelectDialog helper;

    public QuickFuncDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_quick_func;
    }

    @Override
    protected void initView(View containerView) {
        initRecycler(containerView);
        loadData();
    }

    @Override
    public void onShow() {
        // Rebinds every cell, so rows are redrawn from the current list contents.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisible(boolean visible) {
        // Hiding the dialog leaves edit mode and closes the picker, so the dialog comes back in
        // normal mode.
        if (!visible) {
            adapter.setEditMode(false);
            if (helper != null) {
                helper.dismiss();
            }
        }
    }

    @Override
    public void onHidden() {
        adapter.notifyDataSetChanged();
        if (helper != null) {
            helper.setBackground();
        }
    }

    /**
     * Returns true when edit mode was on and closing the picker handled the request. False leaves
     * the request to the caller.
     */
    public boolean dismissEditMode() {
        if (adapter.isEditMode()) {
            helper.dismiss();
            return true;
        }

        return false;
    }

    /**
     * Same check and same effect as dismissEditMode.
     */
    public boolean dismissEditMode2() {
        if (adapter.isEditMode()) {
            helper.dismiss();
            return true;
        }

        return false;
    }

    private void initRecycler(View containerView) {
        // This list is created once and shared with the adapter and the picker. Loads refill it on
        // the main thread rather than replace it, so both keep seeing the current contents.
        selectedItems = new ArrayList<>();
        recyclerView = (RecyclerView) findView(containerView, R.id.rv_quick_func);
        // Three cells per row.
        recyclerView.setLayoutManager(new WrapGridLayoutManager(context, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DragSortAdapter<>(context, recyclerView, selectedItems);
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Loading runs through TaskExecutor into a list of its own, and selectedItems is refilled and
     * the grid refreshed only in the completion callback.
     */
    private void loadData() {
        final List<FuncItemData> items = new ArrayList<>();
        TaskExecutor.getInstance().executeWithCallback(new Runnable() {
            @Override
            public void run() {
                // Defaults must be written before loadSelected reads the key, so on first use the
                // grid shows the default functions instead of nothing.
                loadDefaultKeys();
                loadSelected(items);
            }
        }, new TaskExecutor.Callback() {
            @Override
            public void onComplete() {
                selectedItems.clear();
                selectedItems.addAll(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fills items in stored key order. A key with no matching funcId in allItems is dropped, and a
     * repeated key adds the same item twice.
     */
    private void loadSelected(List<FuncItemData> items) {
        selectedKeys = new ArrayList<>();

        List<String> ss = DataSave.getDefault().getStringList("key_quick_func_list");
        // A missing or empty stored list leaves selectedKeys empty, which gives an empty grid.
        if (ss != null && ss.size() > 0) {
            selectedKeys.addAll(ss);
        }

        allItems = FuncManager.getInstance().getFuncItems();
        for (String selectedKey : selectedKeys) {
            for (FuncItemData item : allItems) {
                // Keys are matched against funcId rendered as a decimal string, so key "12"
                // matches funcId 12.
                if (TextUtils.equals(selectedKey, String.valueOf(item.funcId))) {
                    items.add(item);
                    break;
                }
            }
        }
    }

    private void loadDefaultKeys() {
        // This tests whether the key exists, not what it holds, so a saved empty list stays empty
        // and the defaults are not restored.
        if (DataSave.getDefault().contains("key_quick_func_list")) {
            return;
        }

        List<String> ss = new ArrayList<>();

        int[] ids = FuncManager.getInstance().getDefaultFuncIds();
        for (int id : ids) {
            ss.add(String.valueOf(id));
        }

        DataSave.getDefault().putStringList("key_quick_func_list", ss);
    }

    @Override
    public void onItemClick(View view, ItemData item) {
        FuncItemData item2 = (FuncItemData) item;
        // The function runs first, so the flash state read below already reflects this tap.
        FuncManager.getInstance().performFunc(item2.funcId);

        // The flashlight function's icon follows the flash state
        if (item2.funcId != FuncManager.FUNC_FLASHLIGHT) return;

        if (item2.funcId == FuncManager.FUNC_FLASHLIGHT) {
            ThemeResources.setImageThemeDrawable(item.iconView, FlashManager.getInstance().isOn() ? R.drawable.ic_func_flashlight_open : R.drawable.ic_func_flashlight_close);
        }
    }

    @Override
    public void onEditingChanged(boolean edit) {
        adapter.setEditMode(edit);
    }

    @Override
    public void onEditModeChanged(boolean opened) {
        if (opened) {
            startHelper();
        } else {
            stopHelper();
        }
    }

    private void addItem(final FuncItemData item) {
        // Posted to the main handler because selectedItems backs the adapter and must only change
        // on the UI thread.
        MyApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int n = selectedItems.size();
                selectedItems.add(n, item);
                // New cells go at the end. If the list still has fewer than 8 entries after the
                // insert, only the new cell is animated; otherwise the whole grid is rebound. For
                // example, 7 entries become 8, so a full rebind happens.
                if (selectedItems.size() < 8) {
                    adapter.notifyItemInserted(n);
                } else {
                    adapter.notifyDataSetChanged();
                }
                saveQuickFuncs();
            }
        });
    }

    @Override
    public void onItemsChanged() {
        saveQuickFuncs();
    }

    @Override
    public void onEditItemClick(ItemData item) {
        shouldDismiss(item);
    }

    /**
     * Rewrites the keys from selectedItems in their current order, so a drag reorder is kept when
     * onItemsChanged fires.
     */
    private void saveQuickFuncs() {
        // Entries with funcIds 5 then 2 are saved as ["5", "2"].
        selectedKeys.clear();
        for (FuncItemData item : selectedItems) {
            selectedKeys.add(String.valueOf(item.funcId));
        }
        DataSave.getDefault().putStringList("key_quick_func_list", selectedKeys);
    }

    private void startHelper() {
        if (helper == null) {
            // The picker receives the live list itself, so it sees additions and removals made
            // here.
            helper = new FuncSelectDialog(this, selectedItems);
        }

        helper.show();
    }

    private void stopHelper() {
        if (helper != null) helper.dismiss();
    }

    @Override
    public boolean shouldDismiss(ItemData item) {
        if (item == null) {
            return false;
        }

        // insertIndex counts the entries before the match, giving the adapter position of the cell
        // to remove.
        int insertIndex = 0;
        FuncItemData selectedItem = null;
        for (FuncItemData data : selectedItems) {
            if (TextUtils.equals(data.itemKey, item.itemKey)) {
                selectedItem = data;
                break;
            }

            insertIndex++;
        }

        // 反选操作
        if (selectedItem != null) {
            // The removed cell is animated at its position, and its key is handed back to the
            // picker.
            adapter.animateRemove(selectedItem, insertIndex);
            if (helper != null) {
                helper.insertByPackage(selectedItem.itemKey);
            }
            return true;
        }

        // At 9 entries a new selection is refused with a toast, and false is returned.
        if (selectedItems.size() >= 9) {
            ToastUtils.showMessage(context.getString(R.string.tip_max_select_app_num));
            return false;
        }

        // 增加选择
        for (FuncItemData item2 : allItems) {
            if (TextUtils.equals(item2.itemKey, item.itemKey)) {
                item2.checked = true;
                addItem(item2);
                break;
            }
        }

        return true;
    }
}
