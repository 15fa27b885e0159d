/*
 * Dismisses the fragment's loadingDialog only when it exists and is still showing, so a run after
 * the dialog is gone or already closed does nothing.
 */
package fragment;

/**
 * Hides a fragment's loading dialog; ThemeListFragment.showLoading posts it with a delay.
 */
class DismissLoadingRunnable implements Runnable {
    private ThemeListFragment fragment;

    DismissLoadingRunnable(ThemeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }
    }
}
