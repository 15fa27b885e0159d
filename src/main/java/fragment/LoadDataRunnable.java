/*
 * Calls loadData on the held fragment when run, so posting it defers the load to a later turn of
 * the message loop.
 */
package fragment;

/**
 * Runs a fragment's loadData; ThemeListFragment.loadIfNeeded posts it when the page becomes
 * visible.
 */
class LoadDataRunnable implements Runnable {
    private ThemeListFragment fragment;

    LoadDataRunnable(ThemeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadData();
    }
}
