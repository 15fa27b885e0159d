/*
 * Grid of quick-launch apps whose package names are stored under key_quick_app_list. loadData runs
 * on TaskExecutor: on first use it seeds that key with up to eight installed packages from
 * DEFAULT_APPS, then matches the stored packages against launcher apps, and its callback moves the
 * result into quickApps, the list the DragSortAdapter displays. Adapter events arrive through the
 * EditListener methods to launch an app, switch edit mode, show or close the QuickAppSelectDialog
 * picker and persist changes, each save rewriting the stored list from quickApps. toggleApp adds
 * or removes one app and refuses additions once nine are held.
 */
package ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.model.AppInfo;
import com.selsavan.point.model.AppItemData;
import com.selsavan.point.model.ItemData;
import com.selsavan.point.widget.WrapGridLayoutManager;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

import adapter.DragSortAdapter;
import app.overlay2.QuickAppSelectDialog;
import app.util.PackageUtils;
import app.util.SocialLinks;
import app.util.TaskExecutor;
import app.util.ToastUtils;
import listener.EditListener;

/**
 * 快捷功能弹窗
 */
public class QuickAppDialog extends BaseDialogView implements EditListener {
    /**
     * Order sets priority, since initDefaultApps keeps the first eight of these it finds
     * installed.
     */
    private static final String[] DEFAULT_APPS = new String[]{
            "com.tencent.mobileqq",
            "com.tencent.mm",
            "com.facebook.katana",
            "com.whatsapp",
            "com.twitter.android",
            "jp.naver.line.android",
            "com.android.vending",
            "com.android.settings",
            "com.google.android.apps.plus",
            "com.google.android.talk",
            "com.snapchat.android",
            "com.google.android.email",
            "com.google.android.contacts",
            "com.google.android.apps.photos",
            "com.android.email",
            "com.google.android.gm"
    };
    private RecyclerView recyclerView;
    private DragSortAdapter<AppItemData> appAdapter;
    private QuickAppSelectDialog appPickerPopup;
    /**
     * Created once in initRecyclerView and given to the adapter; elsewhere it is only cleared,
     * refilled or appended to, so the adapter keeps reading this same list.
     */
    private List<AppItemData> quickApps;
    /**
     * Rebuilt from quickApps by each save, then written back to storage.
     */
    private List<String> selectedPackages;

    public QuickAppDialog(Context context) {
        super(context);
    }

    private void initRecyclerView(View rootView) {
        quickApps = new ArrayList<>();
        recyclerView = findView(rootView, R.id.rv_quick_func);
        recyclerView.setLayoutManager(new WrapGridLayoutManager(context, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        appAdapter = new DragSortAdapter<>(context, recyclerView, quickApps);
        // The dialog itself is the EditListener, so adapter events reach the overrides below.
        appAdapter.setCallback(this);
        recyclerView.setAdapter(appAdapter);
    }

    /**
     * Fills apps in stored order. Packages not found among launcher apps are dropped, and a
     * package stored twice appears twice.
     */
    private void loadSelectedApps(List<AppItemData> apps) {
        selectedPackages = new ArrayList<>();
        List<String> stored = DataSave.getDefault().getStringList("key_quick_app_list");
        if (stored != null && stored.size() > 0) {
            selectedPackages.addAll(stored);
        }

        List<AppInfo> appInfos = PackageUtils.getLauncherApps(context);
        // If no launcher apps can be read, apps stays empty, but selectedPackages keeps the stored
        // list.
        if (appInfos == null) {
            return;
        }

        for (String packageName : selectedPackages) {
            for (AppInfo appInfo : appInfos) {
                // The outer loop keeps stored order, and break takes the first launcher entry with
                // that key; stored [a, b, a] with only a installed yields [a, a].
                if (TextUtils.equals(packageName, appInfo.getKey())) {
                    apps.add(new AppItemData(appInfo));
                    break;
                }
            }
        }
    }

    private void addQuickApp(AppItemData app) {
        // The add runs later on the main handler, so toggleApp may already have returned true
        // before quickApps changes.
        MyApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int position = quickApps.size();
                quickApps.add(position, app);
                // Checked after the add: going from 6 items to 7 notifies only position 6, while
                // going from 7 to 8 or beyond refreshes the whole set.
                if (quickApps.size() < 8) {
                    appAdapter.notifyItemInserted(position);
                } else {
                    appAdapter.notifyDataSetChanged();
                }

                saveSelectedApps();
            }
        });
    }

    private void saveSelectedApps() {
        // Clearing first makes the stored list match quickApps exactly, in its current order.
        selectedPackages.clear();
        for (AppItemData data : quickApps) {
            selectedPackages.add(data.key);
        }

        DataSave.getDefault().putStringList("key_quick_app_list", selectedPackages);
    }

    private void showAppPicker() {
        if (appPickerPopup == null) {
            // Created once with the selection at that moment; later calls reuse it without passing
            // a newer selection, and removals reach it through insertByPackage.
            appPickerPopup = new QuickAppSelectDialog(this, getSelectedApps());
        }
        appPickerPopup.show();
    }

    private void initDefaultApps() {
        // Runs only while key_quick_app_list is absent from storage, so an existing saved
        // selection is never overwritten by defaults.
        if (DataSave.getDefault().contains("key_quick_app_list")) {
            return;
        }

        List<String> packages = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String packageName : DEFAULT_APPS) {
            if (SocialLinks.isPackageInstalled(pm, packageName)) {
                packages.add(packageName);
                // Stops at eight, although toggleApp accepts up to nine.
                if (packages.size() >= 8) {
                    break;
                }
            }
        }
        // Written even when none of the defaults is installed, in which case the saved list is
        // empty.
        DataSave.getDefault().putStringList("key_quick_app_list", packages);
    }

    private void dismissAppPicker() {
        if (appPickerPopup != null) {
            appPickerPopup.dismiss();
        }
    }

    private void loadData() {
        // Both steps run off the main thread into a list of their own; quickApps, which the
        // adapter reads, is refilled on the main thread once they complete.
        final List<AppItemData> apps = new ArrayList<>();
        TaskExecutor.getInstance().executeWithCallback(new Runnable() {
            @Override
            public void run() {
                // initDefaultApps must come first so that on first use loadSelectedApps reads the
                // seeded list.
                initDefaultApps();
                loadSelectedApps(apps);
            }
        }, new TaskExecutor.Callback() {
            @Override
            public void onComplete() {
                // Clearing and refilling keeps the adapter's list object; assigning a new list
                // would leave the adapter showing the old one.
                quickApps.clear();
                quickApps.addAll(apps);
                appAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(View view, ItemData itemData) {
        DialogLayer.getInstance().dismissAll();
        // The cast assumes every item the adapter reports is an AppItemData; any other ItemData
        // would throw ClassCastException.
        AppItemData appItemData = (AppItemData) itemData;
        PackageUtils.launchAppInfo(appItemData.appInfo);
    }

    @Override
    public void onItemsChanged() {
        // Each change the adapter reports rewrites the stored package list from quickApps.
        saveSelectedApps();
    }

    @Override
    public void onEditingChanged(boolean visibility) {
        appAdapter.setEditMode(visibility);
    }

    @Override
    public void onEditModeChanged(boolean visibility) {
        if (visibility) {
            showAppPicker();
        } else {
            dismissAppPicker();
        }
    }

    @Override
    public boolean shouldDismiss(ItemData itemData) {
        AppInfo appInfo = ((AppItemData) itemData).appInfo;
        // Returns toggleApp's result: false for a null AppInfo or a refused addition at nine
        // items, true after a removal or once an add is queued.
        return toggleApp(appInfo);
    }

    @Override
    public void onEditItemClick(ItemData itemData) {
        // Performs the same toggle as shouldDismiss and drops its result.
        shouldDismiss(itemData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_quick_app;
    }

    @Override
    protected void initView(View rootView) {
        initRecyclerView(rootView);
        // Loads once during construction; onShow loads again on each show.
        loadData();
    }

    @Override
    public void onShow() {
        loadData();
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        if (!userVisible) {
            appAdapter.setEditMode(false);

            if (appPickerPopup != null) {
                appPickerPopup.dismiss();
            }

        }
    }

    @Override
    public void onHidden() {
        appAdapter.notifyDataSetChanged();
        if (appPickerPopup != null) {
            appPickerPopup.setBackground();
        }
    }

    /**
     * Builds a new list on each call, so the caller's copy does not follow later changes to
     * quickApps.
     */
    public List<AppInfo> getSelectedApps() {
        List<AppInfo> selected = new ArrayList<>();
        for (AppItemData data : quickApps) {
            selected.add(data.appInfo);
        }

        return selected;
    }

    public boolean onBackPressed() {
        // The back press is consumed only in edit mode, where it closes the picker.
        if (appAdapter.isEditMode()) {
            appPickerPopup.dismiss();
            return true;
        }
        return false;
    }

    public boolean onBackKeyPressed() {
        // Performs the same check and action as onBackPressed.
        if (appAdapter.isEditMode()) {
            appPickerPopup.dismiss();
            return true;
        }
        return false;
    }

    public boolean toggleApp(AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }

        AppItemData targetApp = null;
        int targetPosition = 0;
        // targetPosition counts the items before the match and break stops it there, so it is the
        // match's index; for keys [x, y, z] and target y it ends at 1.
        for (AppItemData data : quickApps) {
            if (TextUtils.equals(data.key, appInfo.key)) {
                targetApp = data;
                break;
            }
            ++targetPosition;
        }

        if (targetApp != null) {
            appAdapter.animateRemove(targetApp, targetPosition);
            if (appPickerPopup != null) {
                // The removed app is handed back to the picker by package name.
                appPickerPopup.insertByPackage(appInfo.getKey());
            }
        } else {
            // At nine or more items a new app is refused with a toast and false; removals are
            // never limited.
            if (quickApps.size() >= 9) {
                ToastUtils.showMessage(context.getString(R.string.tip_max_select_app_num));
                return false;
            }

            AppItemData data = new AppItemData(appInfo);
            data.checked = true;
            addQuickApp(data);
        }

        return true;
    }

}
