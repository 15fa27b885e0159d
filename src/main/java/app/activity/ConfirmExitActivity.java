/*
 * Activity with no layout of its own that hides the system bars and at once asks the user to
 * confirm exiting. The button labelled OK hands control to AdManager.launch, and when a result
 * comes back with request code 1 the activity calls onConfirmed on RESULT_OK and then finishes
 * either way. The button labelled Cancel finishes at once, with a fade-out.
 */
package app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.evrarel.touchmaster.R;

import app.dialog.MessageDialog;
import app.media.AdManager;
import app.util.Logger;

public class ConfirmExitActivity extends Activity {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void hideSystemUi(Activity ctx) {
        // The flags below do not exist before API 14, so nothing is changed there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }

        // Flags are added per API level; on API 19 and above the result is hide-navigation plus
        // fullscreen plus immersive-sticky, so bars that are swiped in hide again by themselves.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        ctx.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void showConfirmDialog() {
        Logger.logInfo("------------");
        // The labels are swapped relative to the button roles: the negative button carries OK and
        // the positive button carries Cancel.
        new MessageDialog(this).setNegativeButtonResource(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.getInstance().launch(ConfirmExitActivity.this);
            }
        }).setPositiveButtonResource(android.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).show();
    }

    @Override
    public void finish() {
        super.finish();
        Logger.logInfo("------------");
        // Runs after super.finish so the fade-out replaces the default exit animation; 0 means no
        // enter animation for the activity underneath.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled; for it the activity finishes whatever the result, and
        // onConfirmed runs only for RESULT_OK.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                AdManager.getInstance().onConfirmed();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideSystemUi(this);

        showConfirmDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
