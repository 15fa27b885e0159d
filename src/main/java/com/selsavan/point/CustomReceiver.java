/*
 * Reacts to system broadcasts by adjusting the app's overlay state. Boot completion clears stored
 * notifications, and unlocking marks the action manager active. Screen-off resets the action
 * manager and hides the dialog layer, while closing system dialogs from the home or recent-apps
 * key hides the dialog and notifies a running recording. register() and unregister() both go
 * through the application context, so they must be called as a pair on the same instance.
 */
package com.selsavan.point;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.RecordingLayer;

import notification.NotificationStoreFacade;

import action.ActionManager;

import app.util.Logger;

/**
 * Registered at run time for screen on/off, close-system-dialogs and user-present; boot-completed
 * reaches it through its manifest entry.
 */
public class CustomReceiver extends BroadcastReceiver{

    /**
     * Clears the stored notifications after boot.
     */
    class ClearNotificationsTask implements Runnable {
        @Override
        public void run() {
            // Runs on the application's main handler, because runBootTasks posts this task rather
            // than calling it inline.
            NotificationStoreFacade.deleteAll();
        }
    }

    /**
     * Handles the reason extra of a close-system-dialogs broadcast.
     */
    private void handleSystemReason(Intent intent) {
        // A null or unknown reason matches none of the branches, since each test calls equals on
        // the literal rather than on the extra.
        String reason = intent.getStringExtra("reason");
        Logger.logInfo("----------reason : " + reason);
        if ("homekey".equals(reason)) {
            Logger.logInfo("homekey");
            DialogLayer.getInstance().hideIfShown();
            // The recording callback fires only while a recording is active, so a home press with
            // nothing recording just hides the dialog.
            if (RecordingLayer.getInstance().isRecording()) {
                RecordingLayer.getInstance().onRecordingStateChanged();
            }
        } else if ("recentapps".equals(reason)) {
            Logger.logInfo("long press home key or activity switch");
            DialogLayer.getInstance().hideIfShown();
            if (RecordingLayer.getInstance().isRecording()) {
                RecordingLayer.getInstance().onRecordingStateChanged();
            }
        } else if ("lock".equals(reason)) {
            Logger.logInfo("lock");
        } else if ("assist".equals(reason)) {
            Logger.logInfo("assist");  
        }
    }

    private void runBootTasks(){
        MyApplication.getInstance().mainHandler.post(new ClearNotificationsTask());
    }

    /**
     * Registers for screen on/off, close-system-dialogs and user-present broadcasts.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // User-present is handled in onReceive; boot-completed comes through the manifest entry.
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registers on the application context, so the registration lasts beyond any single
        // activity until unregister() is called with this same instance.
        MyApplication.getInstance().registerReceiver(this, filter);
    }

    public void unregister() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so this must follow a matching register().
        MyApplication.getInstance().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logInfo("\u6536\u5230\u5e7f\u64ad:" + action);
        // These are separate ifs, but an intent carries one action, so at most one branch runs per
        // broadcast.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            runBootTasks();
        }
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            ActionManager.getInstance().setActive(true);
        }
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            ActionManager.getInstance().reset();
            DialogLayer.getInstance().hideIfShown();
        }
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            handleSystemReason(intent);
        }
    }
}
