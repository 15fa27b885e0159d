/*
 * Process-wide singleton that handles notifications handed to onPosted and onRemoved, keeps them
 * in an in-memory list, persists them through NotificationStoreFacade, and pushes updates to the
 * floating icon and dialog layers on the main thread. onPosted drops ongoing, system and this
 * app's own ongoing notifications, then tryMerge holds back a repost of the same package and id
 * that arrives within 500 ms and defers it by 2 s through one shared DelayedNotifyTask. Any other
 * notification goes straight to handleNew, which applies the filter, then adds, saves and shows
 * it. syncActiveNotifications rebuilds the list from the listener's active set on the task
 * executor. setMonitor must be called before any cancel or sync call, because those use monitor
 * directly.
 */
package notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.selsavan.point.MainActivity;
import com.selsavan.point.MyApplication;
import com.selsavan.point.NotificationMonitor;
import com.selsavan.point.db.light.LightData;
import com.selsavan.point.db.light.LightDataCache;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.FloatIconLayer;
import com.selsavan.point.manager.filter.IFilter;
import com.selsavan.point.model.NewCountInfo;
import com.selsavan.point.model.NotificationInfo;
import com.selsavan.point.model.NotificationStoreInfo;
import com.selsavan.point.model.NotificationWrapper;
import com.selsavan.point.model.SystemNotification;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import callback.DataCallback;
import filter.FilterManager;
import store.NotificationStore;
import app.util.Logger;
import app.util.TaskExecutor;
import app.util.VersionUtils;

@SuppressLint("NewApi")
public class NotificationCenter {
	
	/**
	 * Created lazily by getInstance and never replaced.
	 */
	private static NotificationCenter instance;
	
	private NotificationMonitor monitor;
	// Guarded by this: posts arrive on the listener's thread and syncs on the executor.
	private List<SystemNotification> notifications = new ArrayList<>();
	
	/**
	 * The no-arg Handler binds to the Looper of the thread that first calls getInstance, so that
	 * thread needs a Looper, and delayedTask runs on it.
	 */
	private NotifyHandler handler = new NotifyHandler();
	
	/**
	 * Only one task exists: each merge cancels the previous pending post, so across all packages
	 * only the latest deferred repost fires.
	 */
	private DelayedNotifyTask delayedTask = new DelayedNotifyTask();
	
	private NotificationCenter() {}
	
	private static class NotifyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
	private static class DelayedNotifyTask implements Runnable {
		SystemNotification info;
		boolean show;
		
		public void set(SystemNotification info, boolean show) {
			this.info = info;
			this.show = show;
		}
		
		@Override
		public void run() {
			// tryMerge listed the repost already; handleNew lists it again.
			NotificationCenter.getInstance().removePending(info);
			NotificationCenter.getInstance().handleNew(info, show);
		}
	}
	
	/**
	 * Drops the first entry with the same package and id. Example: a post at t=1000 and a repost
	 * at t=1300 give an interval of 300, so the repost replaces the old entry and its handling
	 * waits 2 s; a repost at t=1600 gives 600, so the old entry is dropped, false is returned and
	 * onPosted calls handleNew at once. With no match, nothing changes.
	 */
	private synchronized boolean tryMerge(SystemNotification sn, boolean show) {
		Iterator<SystemNotification> iterator = notifications.iterator();
		while (iterator != null && iterator.hasNext()) {
			SystemNotification n = iterator.next();
			if(TextUtils.equals(n.getPackageName(), sn.getPackageName()) && n.getNotificationId() == sn.getNotificationId()) {
				iterator.remove();
				final long interval = sn.getTime() - n.getTime();
				// A negative interval, from a repost carrying an earlier time, also counts as a
				// merge.
				if(interval < 500) {
					notifications.add(sn);
					// Cancelling before posting again restarts the 2 s window, so a burst of quick
					// reposts is handled once, 2 s after the last one.
					handler.removeCallbacks(delayedTask);
					delayedTask.set(sn, show);
					handler.postDelayed(delayedTask, 2000);
					return true;
				}
				break;
			}
		}
		
		return false;
	}

	/**
	 * Ongoing notifications pass only when they are clearable and come from another app; the
	 * "android" package and non-displayable notifications never pass.
	 */
	private boolean isValidNotification(SystemNotification n) {
		if(n == null) return false;
		if(n.isOngoing() && !n.isClearable()) return false;
		if (n.getPackageName().equals(MyApplication.getInstance().getPackageName()) && n.isOngoing()) {
			return false;
		}
		
		if (n.getPackageName().equals("android")) {
			return false;
		}
		
		if(!n.isDisplayable()) return false;
		
		return true;
	}

	/**
	 * Deletes stored rows of packages that are no longer monitored; each delete is asynchronous
	 * and refreshes the dialog when it succeeds.
	 */
	private void removeStaleStored() {
		final List<String> packages = NotificationStore.getInstance().queryPackageNames();
		if(packages == null) return;
		for (String pkg:
			 packages) {
			if(!FilterManager.getInstance().isMonitored(pkg)) {
				NotificationStore.getInstance().deleteByPackage(pkg);
			}
		}
	}

	/**
	 * Removes only the first entry matching package and id.
	 */
	private synchronized void removePending(SystemNotification sn) {
		Iterator<SystemNotification> iterator = notifications.iterator();
		while (iterator != null && iterator.hasNext()) {
			SystemNotification n = iterator.next();
			if(TextUtils.equals(n.getPackageName(), sn.getPackageName()) && n.getNotificationId() == sn.getNotificationId()) {
				// The removal goes through the list rather than the iterator, and break follows at
				// once, so the iterator never advances again.
				notifications.remove(n);
				break;
			}
		}
	}

	public static NotificationCenter getInstance() {
		synchronized (NotificationCenter.class) {
			if(instance == null) {
				instance = new NotificationCenter();
			}
		}
		return instance;
	}
	
	/**
	 * A filter-type result cancels every active status-bar notification of that package, not only
	 * this one, before the notification is kept and saved.
	 */
	private void handleNew(SystemNotification sn, boolean show) {

        IFilter.FilterType type = FilterManager.getInstance().getFilterType(new NotificationWrapper(sn));
        if (IFilter.FilterType.filter == type) {
			cancelByPackage(sn.getPackageName());
		}
		addAndPersist(sn);
		showNotification(sn, show);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void cancelSystemNotification(StatusBarNotification sbn) {
		if(sbn == null) return;

		try {
			if(VersionUtils.isBelowApi18()) return;
			// From Lollipop on, both the key form and the package, tag and id form run; below it
			// only the latter is used.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				monitor.cancelNotification(sbn.getKey());
			}
			monitor.cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The add happens under the lock; persistLocal runs inside it too, but it only starts
	 * asynchronous work.
	 */
	private synchronized void addAndPersist(SystemNotification sn) {
		notifications.add(sn);

		persistLocal(sn);
	}

	private void persistLocal(final SystemNotification notification) {

		Logger.logInfo("save notification to local: " + new NotificationInfo(notification).toString());
		NotificationStoreFacade.save(notification);

		// The per-package new count is loaded, bumped for this package and saved back, all
		// asynchronously after the store insert has been queued.
		LightDataCache.getInstance().loadAsync(NewCountInfo.class, new DataCallback<LightData>() {
			@Override
			public void onDataLoaded(LightData model) {
				NewCountInfo info = (NewCountInfo)model;
				info.add(notification.getPackageName());
				LightDataCache.getInstance().saveAsync(info);
			}
		});
		
	}
	
	/**
	 * The icon is refreshed only while the dialog is hidden, but the dialog always receives the
	 * change; show=false skips both.
	 */
	private void showNotification(final SystemNotification sn, boolean show) {
		if(!show) return;

		MyApplication.getInstance().mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(!DialogLayer.getInstance().isShown()) {
					FloatIconLayer.getInstance().refreshIcon();
				}
				DialogLayer.getInstance().onModelChanged(sn);
			}
		});

		Logger.logInfo("show notification : " + new NotificationInfo(sn).toString());
	}

	public void setMonitor(NotificationMonitor monitor) {
		this.monitor = monitor;
	}
	
	/**
	 * Cancels every status-bar notification the listener can see, from every package.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void cancelActiveNotifications() {
		if(VersionUtils.isBelowApi18()) return;
		try {
			StatusBarNotification[] sbns = monitor.getActiveNotifications();
			if (sbns != null) {
				for (StatusBarNotification sbn:
						sbns) {
					cancelSystemNotification(sbn);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The memory list empties at once, stored rows go asynchronously, and then every active
	 * status-bar notification is cancelled while the lock is still held.
	 */
	public synchronized void clearAll() {

		notifications.clear();
		NotificationStoreFacade.deleteAll();

		cancelActiveNotifications();
	}

	public synchronized void dismiss(NotificationWrapper notificationWrapper) {
		notifications.remove(notificationWrapper.getSbn());
		NotificationCenter.getInstance().cancelByTime(notificationWrapper);
		NotificationStoreFacade.delete(notificationWrapper);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void cancelByTime(NotificationWrapper target) {
		if(VersionUtils.isBelowApi18()) return;
		try {
			StatusBarNotification[] sbns = monitor.getActiveNotifications();
			if (sbns != null) {
				for (StatusBarNotification sbn:
						sbns) {
					if(sbn.getPostTime() == target.getTime()) {
						cancelSystemNotification(sbn);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void cancelByPackage(String pgName) {
		if(VersionUtils.isBelowApi18()) return;
		try {
			StatusBarNotification[] sbns = monitor.getActiveNotifications();
			if (sbns != null) {
				for (StatusBarNotification sbn:
						sbns) {
					if(TextUtils.equals(sbn.getPackageName(), pgName)) {
						cancelSystemNotification(sbn);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<NotificationStoreInfo> getStoredNotifications() {
		return NotificationStoreFacade.getStoredList();
	}
	
	/**
	 * Returns a copy, so callers can iterate it while posts change the live list.
	 */
	public synchronized List<SystemNotification> getNotifications() {
		List<SystemNotification> list = new ArrayList<>();
		list.addAll(notifications);
		return list;
	}
	
	/**
	 * The order matters: validity first, then a merge attempt, and only unmerged notifications
	 * reach handleNew.
	 */
	public void onPosted(SystemNotification sn, boolean show) {
		if(sn == null) return;
		if(!isValidNotification(sn)) return;

		if(tryMerge(sn, show)) return;

		handleNew(sn, show);
	}
	
	public void onRemoved(SystemNotification sn) {
		if(sn == null) return;

        // Filter-type notifications keep their in-memory entry here; others are dropped by package
        // and id.
        IFilter.FilterType type = FilterManager.getInstance().getFilterType(new NotificationWrapper(sn));
        if (IFilter.FilterType.filter != type) {
            removePending(sn);
        }

		final NotificationWrapper wrapper = new NotificationWrapper(sn);
		// When shouldKeep is true, the stored copy and the small dot are left alone.
		if(FilterManager.getInstance().shouldKeep(wrapper)) return;

		MyApplication.getInstance().mainHandler.post(new Runnable() {
			@Override
			public void run() {
				FloatIconLayer.getInstance().setSmallDotVisible(false);
			}
		});

		NotificationStoreFacade.delete(wrapper);
	}

	/**
	 * The fixed notification id makes each call replace the previous intro notification instead of
	 * adding another one.
	 */
	public void postIntroNotification() {
		NotificationManager notifyMgr = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyApplication.getInstance());
		mBuilder.setContentTitle(MyApplication.getInstance().getString(R.string.app_name));
		mBuilder.setContentText(MyApplication.getInstance().getString(R.string.app_introduce));
		mBuilder.setSmallIcon(R.drawable.icon_luancher);
		Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(MyApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pi);
		notifyMgr.notify(65523, mBuilder.build());
	}

	/**
	 * Runs on the executor: clears the list, drops rows of unmonitored packages, then replays each
	 * active notification through onPosted with show=false, so filtering and merging still apply
	 * but nothing pops up per item; the dialog is refreshed once at the end, and only when the
	 * listener returned a list.
	 */
	public void syncActiveNotifications() {
		if(VersionUtils.isBelowApi18()) return;
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (NotificationCenter.this) {
					notifications.clear();
				}
				removeStaleStored();
				List<StatusBarNotification> xs;
				xs = monitor.listActiveNotifications();
				if(xs != null) {
					for (StatusBarNotification sbn:
							xs) {
						onPosted(new SystemNotification(sbn), false);
					}

					MyApplication.getInstance().mainHandler.post(new Runnable() {
						@Override
						public void run() {
							DialogLayer.getInstance().showView();
						}
					});
				}
			}
		});
	}
	
}
