/*
 * Puts a stored notification record and a live SystemNotification behind one interface, choosing
 * the source on every call. When sbn is null the wrapper is local and reads storeInfo; otherwise
 * it reads sbn. Each constructor requires its argument, and setSbn can later switch which source
 * the accessors use.
 */
package com.selsavan.point.model;

import android.app.PendingIntent;

import app.util.Logger;

import java.util.List;

public class NotificationWrapper implements PackageTimed {
	/**
	 * A constructor sets exactly one of these; setSbn may set sbn afterwards, and from then on sbn
	 * wins.
	 */
	private NotificationStoreInfo storeInfo;
	private SystemNotification sbn;

	public NotificationWrapper(NotificationStoreInfo storeInfo) {
		if(storeInfo == null) {
			throw new IllegalArgumentException("storeInfo 不能为空");
		}
		this.storeInfo = storeInfo;
	}

	public NotificationWrapper(SystemNotification sbn) {
		if(sbn == null) {
			throw new IllegalArgumentException("sbn 不能为空");
		}
		this.sbn = sbn;
	}

	public NotificationStoreInfo getStoreInfo() {
		return storeInfo;
	}

	public SystemNotification getSbn() {
		return sbn;
	}

	public String getText() {
		return isLocal() ? storeInfo.getText() : sbn.getText();
	}

	public String getTitle() {
		return isLocal() ? storeInfo.getTitle() : sbn.getTitle();
	}

	/**
	 * Checked on every accessor call rather than cached, so a later setSbn takes effect
	 * immediately.
	 */
	public boolean isLocal() {
		return sbn == null;
	}

	/**
	 * Fires the stored pending intents for a local record, or otherwise the live notification's
	 * content intent. Failures are logged and swallowed, so callers get no signal.
	 */
	public void send() {
        Logger.logInfo("发送11111");

		try {
            if(isLocal()) {
                Logger.logInfo("发送22222");

                List<PendingIntent> pendingIntentList = storeInfo.getPendingIntentList();
                if(pendingIntentList != null) {
                    Logger.logInfo("发送本地pendingintent : ");
                    // Intents are sent in list order; an exception from one jumps to the catch
                    // below, so later intents in the list are not sent.
                    for (PendingIntent pi : pendingIntentList) {
                        if(pi != null) {
                            pi.send();
                        }
                    }
                }
            } else {
                // A live notification without a content intent is skipped without logging.
                if(sbn != null && sbn.getNotification() != null && sbn.getNotification().contentIntent != null) {
                    Logger.logInfo("发送系统pendingintent : ");
                    sbn.getNotification().contentIntent.send();
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
            Logger.logInfo("pendingintent : 发送错误-----------" + e.getMessage());
		}
	}

	public void setSbn(SystemNotification sbn) {
		this.sbn = sbn;
	}

	@Override
	public String getPackageName() {
		return isLocal() ? storeInfo.getPackageName() : sbn.getPackageName();
	}

	@Override
	public long getTime() {
		return isLocal() ? storeInfo.getTime() : sbn.getTime();
	}
}
