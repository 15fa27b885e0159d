/*
 * Builds the quick-apps picker's lists in the background. The launcher apps are fetched and sorted
 * by label, and each is wrapped in an AppItemData and put in items. Those whose key is not among
 * the page's keys also go into selectedItems.
 */
package app.overlay2;

import android.widget.ImageView;

import com.selsavan.point.model.AppInfo;
import com.selsavan.point.model.AppItemData;
import com.selsavan.point.model.ItemData;

import java.util.ArrayList;
import java.util.List;

import app.util.PackageUtils;
import listener.EditListener;

/**
 * Picker of the quick-apps page: the launcher apps sorted by label, less those the page already
 * holds when the picker is made. Later changes reach it through its own taps and insertByPackage.
 */
public class QuickAppSelectDialog extends AppSelectDialog<AppItemData> {
    private List<String> selectedKeys;

    public QuickAppSelectDialog(EditListener listener, List<AppInfo> selected) {
        super(listener);
        // Read by the load, which starts 100 ms after the base constructor has returned.
        selectedKeys = new ArrayList<>();
        for (AppInfo appInfo : selected) {
            selectedKeys.add(appInfo.getKey());
        }
    }

    @Override
    protected void loadItemsInBackground() {
        List<AppInfo> apps = PackageUtils.sortByLabel(PackageUtils.getLauncherApps(appContext));
        // Both lists are cleared before refilling, so a second load does not duplicate entries.
        items.clear();
        selectedItems.clear();
        for (AppInfo appInfo : apps) {
            AppItemData data = new AppItemData(appInfo);
            items.add(data);
            if (!selectedKeys.contains(data.itemKey)) {
                selectedItems.add(data);
            }
        }
    }

    @Override
    protected void bindIcon(ImageView iconView, ItemData itemData) {
        iconView.setImageDrawable(itemData.getIcon());
    }
}
