/*
 * Reads the listener's context and permission only when run, not when created, and hands them to
 * PermissionHelper.
 */
package com.evrarel.permission;

/**
 * Runs after the click delay and starts the guide window if the permission's mode allows it.
 */
class GuideShowTask implements Runnable {
    final GuideClickListener listener;

    GuideShowTask(GuideClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PermissionHelper.showGuideIfNeeded(listener.context, listener.permission);
    }
}
