/*
 * Static wrapper that turns NotificationCenter's save and delete requests into asynchronous
 * NotificationStore calls and refreshes the dialog layer when they finish. Saving chains three
 * store calls: an insert, then a count of that package's rows, then deleteOldestByPackageAsync
 * when the count exceeds 50. Deletes are routed by whether the wrapper is a stored entry or a live
 * status-bar one. Only getStoredList runs synchronously, on the caller's thread.
 */
package notification;

import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.model.NotificationStoreInfo;
import com.selsavan.point.model.NotificationWrapper;
import com.selsavan.point.model.SystemNotification;

import callback.BooleanCallback;
import callback.CountCallback;

import java.util.List;

import store.NotificationStore;
import app.util.Logger;

public class NotificationStoreFacade {

    /**
     * The dialog is refreshed only when the store reports success.
     */
    public static void deleteAll() {
        NotificationStore.getInstance().deleteAllAsync(new BooleanCallback() {
            @Override
            public void onResult(boolean model) {
                if(model) {
                    DialogLayer.getInstance().showView();
                }
            }
        });
    }

    public static void deleteByPackage(String packageName) {
        NotificationStore.getInstance().deleteByPackageAsync(packageName, new BooleanCallback() {
            @Override
            public void onResult(boolean model) {
                if(model) {
                    DialogLayer.getInstance().showView();
                }
            }
        });
    }

    /**
     * A null wrapper is ignored; stored entries are deleted by their store row, live ones by their
     * status-bar notification, and either way the dialog is refreshed whatever the result.
     */
    public static void delete(final NotificationWrapper wrapper) {
        if(wrapper == null) return;
        if(wrapper.isLocal()) {
            NotificationStore.getInstance().deleteByIdAsync(wrapper.getStoreInfo(), new BooleanCallback() {
                @Override
                public void onResult(boolean model) {
                    Logger.logInfo("用户点击本地通知,本地删除:" + wrapper.getPackageName() + ", " + wrapper.getTitle());
                    DialogLayer.getInstance().showView();
                }
            });
        } else {
            NotificationStore.getInstance().deleteByKeyAsync(wrapper.getSbn(), new BooleanCallback() {
                @Override
                public void onResult(boolean model) {
                    Logger.logInfo("监听到通知栏删除了,本地也删除:" + wrapper.getPackageName() + ", " + wrapper.getTitle());
                    DialogLayer.getInstance().showView();
                }
            });
        }
    }

    /**
     * Queries the store on the calling thread rather than through a callback.
     */
    public static List<NotificationStoreInfo> getStoredList() {
        return NotificationStore.getInstance().queryAll();
    }

    /**
     * A null notification is ignored; the count check runs only after a successful insert.
     */
    public static void save(final SystemNotification notification) {
        if(notification == null) return;
        NotificationStoreInfo info = new NotificationStoreInfo();
        info.fillDataFromNotification(notification);
        NotificationStore.getInstance().insertAsync(info, new BooleanCallback() {
            @Override
            public void onResult(boolean model) {
                if(model) {
                    NotificationStore.getInstance().countByPackageAsync(notification.getPackageName(), new CountCallback() {
                        @Override
                        public void onCount(int count) {
                            // At 50 rows nothing happens; the 51st insert for a package is the
                            // first to trigger deleteOldestByPackageAsync.
                            if(count > 50) {
                                NotificationStore.getInstance().deleteOldestByPackageAsync(notification.getPackageName());
                            }
                        }
                    });
                }
            }
        });
    }

}
