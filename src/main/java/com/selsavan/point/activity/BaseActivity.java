/*
 * Base class for the app's activities, with a lazily created loading dialog toggled by
 * setProgressVisible and two toolbar setups. Both setups look up the view with id toolbar, install
 * it as the support action bar and tint it through applyToolbarColor, so a subclass must call
 * setContentView first. setupHomeToolbar hides the up arrow and tints only the status bar, and
 * only on API level 19. setupToolbarWithTitle shows the up arrow, wires navigation clicks and
 * tints both the toolbar background and the status bar.
 */
package com.selsavan.point.activity;

import android.os.Build;
import android.os.Bundle;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.loading.LoadingDialog;
import app.util.StatusBarTint;
import app.util.ViewFinder;
import com.evrarel.touchmaster.R;

/**
 * 所有页面的基类
 */
public class BaseActivity extends AppCompatActivity {

    /** 加载进度框 */
    private LoadingDialog progressDialog;

    public void setProgressVisible(boolean visible) {
        // The dialog is built on first use, so a call that hides it before it was ever shown still
        // creates it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }

        if (visible) {
            // The isShowing checks make a repeated call with the same flag a no-op instead of
            // showing or cancelling the dialog again.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void setupHomeToolbar() {
        Toolbar toolbar = (Toolbar) ViewFinder.findActivityView(this, R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // 状态栏着色
        applyToolbarColor(toolbar, false, Build.VERSION.SDK_INT == 19);

        // 主页不显示左箭头
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    protected void setupToolbarWithTitle(@StringRes int titleResId) {
        Toolbar toolbar = (Toolbar) ViewFinder.findActivityView(this, R.id.toolbar);
        toolbar.setTitle(titleResId);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 状态栏着色
        applyToolbarColor(toolbar, true, true);
    }

    /**
     * Returns the primary color whatever the flags are, so callers can reuse it; with both flags
     * false nothing is painted.
     */
    protected int applyToolbarColor(Toolbar toolbar, boolean applyBg, boolean applyStatusBg) {
        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        if (applyBg) {
            toolbar.setBackgroundColor(color);
        }

        if (applyStatusBg) {
            StatusBarTint.setStatusBarTint(this, color);
        }

        return color;
    }

}
