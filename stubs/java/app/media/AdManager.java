package app.media;

import android.app.Activity;
import android.os.Bundle;

import app.util.Logger;

/**
 * STAND-IN for the ad service the app was built against (an outside ad SDK, which is not rebuilt
 * here). It shows no ads: launch() opens a blank screen that closes at once as if the ad were
 * dismissed (RESULT_OK), show() and onConfirmed() only log.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Starts the (empty) ad screen for a result, request code 1. */
    public void launch(Activity activity) {
        activity.startActivityForResult(new android.content.Intent(activity, AdActivity.class), 1);
    }

    public void onConfirmed() {
        Logger.logInfo("AdManager stand-in: confirmed");
    }

    public void show() {
        Logger.logInfo("AdManager stand-in: no ad to show");
    }

    /** The ad screen: closes at once with RESULT_OK. */
    public static class AdActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK);
            finish();
        }
    }
}
