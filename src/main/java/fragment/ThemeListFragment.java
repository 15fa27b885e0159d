/*
 * Base fragment that turns the pager's visibility hint into loadIfNeeded or onHidden calls for
 * subclasses to override, and owns one loading dialog. loadIfNeeded posts a LoadDataRunnable built
 * with this fragment to the app's main handler. showLoading posts its dismissal the same way
 * through a DismissLoadingRunnable. The loaded flag is only read here, so loading repeats on every
 * visible hint until a subclass sets it. getContext always answers with the application context,
 * even before the fragment is attached.
 */
package fragment;

import android.content.Context;
import androidx.fragment.app.Fragment;

import com.selsavan.point.MyApplication;
import app.loading.LoadingDialog;

public class ThemeListFragment extends Fragment {
    /**
     * Mirrors the last visible hint; it is written only in setUserVisibleHint.
     */
    protected boolean visible;
    boolean loaded;
    LoadingDialog loadingDialog;

    /**
     * Creates the dialog on first use. Hiding is posted with a 500 ms delay rather than done at
     * once.
     */
    public void showLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        if (show) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            // Nothing is posted while the dialog is not showing, so a hide that comes before any
            // show does nothing.
            if (loadingDialog.isShowing()) {
                MyApplication.getInstance().mainHandler.postDelayed(new DismissLoadingRunnable(this), 500);
            }
        }
    }

    protected void onHidden() {
    }

    protected void loadData() {
    }

    protected void loadIfNeeded() {
        if (loaded) {
            return;
        }
        // Posted so loadData runs after the current message. loaded is not set here, so each call
        // posts again unless a subclass sets it.
        MyApplication.getInstance().mainHandler.post(new LoadDataRunnable(this));
    }

    @Override
    public Context getContext() {
        // Replaces the framework answer, so callers get the application context rather than the
        // host activity.
        return MyApplication.getInstance().getApplicationContext();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible page loads on demand, and a hidden page gets onHidden.
        if (getUserVisibleHint()) {
            visible = true;
            loadIfNeeded();
        } else {
            visible = false;
            onHidden();
        }
    }
}
