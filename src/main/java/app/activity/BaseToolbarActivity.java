/*
 * Base activity that installs the layout's toolbar as the support action bar, tints it and the
 * status bar with the app's primary colour, and shows or hides a single loading dialog. Subclasses
 * call initToolbar or initToolbarTitle after setting their content view, because both look the
 * toolbar up by id among the activity's views.
 */
package app.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evrarel.touchmaster.R;

import app.loading.LoadingDialog;
import app.util.StatusBarTint;
import app.util.ViewFinder;

public class BaseToolbarActivity extends AppCompatActivity {

    /**
     * Created on the first showLoading call and then reused for the life of the activity.
     */
    private LoadingDialog loadingDialog;

    protected void initToolbar() {
        Toolbar mToolbarV = ViewFinder.findActivityView(this, R.id.toolbar);

        // An empty title keeps the action bar from showing any text.
        mToolbarV.setTitle("");
        setSupportActionBar(mToolbarV);

        // Passing false leaves the toolbar background as the layout defines it and only tints the
        // status bar.
        applyPrimaryColor(mToolbarV, false, true);
    }

    protected void initToolbarTitle(int titleId) {
        Toolbar mToolbarV = ViewFinder.findActivityView(this, R.id.toolbar);

        // Unlike initToolbar, this method checks for a missing toolbar; without one it goes
        // straight to the action bar step.
        if (mToolbarV != null) {
            mToolbarV.setTitle(titleId);
            setSupportActionBar(mToolbarV);
            // The navigation icon acts as the back button.
            mToolbarV.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // getSupportActionBar is null when no toolbar was installed above, so the up arrow is then
        // skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        applyPrimaryColor(mToolbarV, true, true);
    }

    /**
     * 设置toolbar和status bar的颜色
     */
    protected int applyPrimaryColor(Toolbar toolbar, boolean setToolbar, boolean setStatusBarTint) {
        // The resolved colour is returned so callers can reuse it without looking it up again.
        int primary = ContextCompat.getColor(this, R.color.colorPrimary);
        if(setToolbar && toolbar != null) {
            toolbar.setBackgroundColor(primary);
        }

        if(setStatusBarTint) {
            StatusBarTint.setStatusBarTint(this, primary);
        }
        return primary;
    }

    /**
     * Both branches check isShowing, so repeated calls with the same flag do nothing.
     */
    public void showLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        if (show) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
