package com.evrarel.permission;

/**
 * Runs after the click delay and starts the guide window if the permission's mode allows it.
 */
class GuideDismissTask implements Runnable {
    final GuideClickListener listener;

    GuideDismissTask(GuideClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PermissionHelper.showGuideIfNeeded(listener.context, listener.permission);
    }
}
