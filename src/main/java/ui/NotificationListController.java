/*
 * Loads stored notifications on a TaskExecutor thread and shows them in an ExpandableListView
 * after NotificationUtils.groupAndSortByApp. refresh stores the loaded list in the notifications
 * field, then posts updateList to the main handler, which creates the adapter on the first pass
 * and afterwards only hands it new data. A list view that is not an ExpandableListView is held but
 * never filled, and only a SlideExListView gets a delete listener.
 */
package ui;

import android.text.TextUtils;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.model.NotificationStoreInfo;
import com.selsavan.point.model.NotificationWrapper;
import com.selsavan.point.widget.listview.SlideExListView;

import java.util.ArrayList;
import java.util.List;

import adapter.NotifyExpandableAdapter;
import app.util.Logger;
import app.util.NotificationUtils;
import app.util.TaskExecutor;
import notification.NotificationCenter;
import swipe.DeleteListener;

/**
 * 通知面板控制
 */
public class NotificationListController extends BaseListHolder<NotificationWrapper> {
    private NotifyExpandableAdapter adapter;
    private List<NotificationWrapper> notifications;

    public NotificationListController(ListView listView) {
        super(listView);
        setupSwipeDelete(listView);
    }

    /**
     * Without forceRefresh the last loaded list is returned as is; before the first forced load
     * that is null, and updateList then returns early.
     */
    private List<NotificationWrapper> loadNotifications(boolean forceRefresh) {
        if (!forceRefresh) {
            return notifications;
        }
        List<NotificationWrapper> list = new ArrayList<>();
        List<NotificationStoreInfo> stored = NotificationCenter.getInstance().getStoredNotifications();
        for (NotificationStoreInfo n : stored) {
            // && binds tighter than ||, so an entry is skipped only when it is null or when both
            // title and text are empty; one non-empty field keeps it.
            if (n == null || TextUtils.isEmpty(n.getTitle()) && TextUtils.isEmpty(n.getText())) {
                continue;
            }
            list.add(new NotificationWrapper(n));
        }

        stored.clear();
        NotificationUtils.sortByTime(list, true);
        return list;
    }

    private void setupSwipeDelete(ListView listView) {
        if (listView == null || !(listView instanceof SlideExListView)) {
            return;
        }

        ((SlideExListView) listView).setDeleteListener(new DeleteListener() {
            @Override
            public boolean onDelete(int position) {
                return true;
            }
        });
    }

    private void updateList(List<NotificationWrapper> list, boolean forceNotifyDataChanged) {
        if (listView == null || list == null) {
            return;
        }
        if (!(listView instanceof ExpandableListView)) {
            return;
        }

        ExpandableListView eListView = (ExpandableListView) this.listView;
        Logger.logInfo("更新列表：" + list.size());
        List<NotificationWrapper> merged = NotificationUtils.groupAndSortByApp(list);
        final boolean updateDisplay;
        // updateDisplay is true only on the call that creates and attaches the adapter, and
        // setData receives that flag.
        if (adapter == null) {
            updateDisplay = true;
            adapter = new NotifyExpandableAdapter(eListView.getContext());
            eListView.setAdapter(adapter);
        } else {
            updateDisplay = false;
        }
        adapter.setData(eListView, merged, updateDisplay);
        // With forceNotifyDataChanged and a non-empty grouped list, the first row is selected.
        if (forceNotifyDataChanged && merged.size() > 0) {
            eListView.setSelection(0);
        }
    }

    public void refresh(final boolean forceRefresh, final boolean forceUpdate) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The posted runnable reads the field, not a local, so it shows whichever load
                // last wrote notifications by the time the post runs.
                notifications = loadNotifications(forceRefresh);
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateList(notifications, forceUpdate);
                    }
                });
            }
        });
    }
}
