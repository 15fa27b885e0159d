/*
 * Requests screen-capture consent once, and when the dialog returns it either starts
 * ScreenshotService with the granted result or asks the service to show the float icon again. It
 * then finishes without an animation. The static running flag is true from onCreate to onDestroy,
 * so other code can tell whether this screen is alive.
 */
package com.selsavan.point.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import app.overlay.ScreenshotService;
import app.util.Logger;

/**
 * Transparent screen that asks for the screen-capture consent, hands the result to the overlay
 * service, which takes the picture, and finishes.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenshotActivity extends Activity {
    private static final int REQUEST_SCREEN_CAPTURE = 1;

    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ScreenshotActivity.class);
        // A new task is needed when the intent is started from a non-activity context such as a
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = true;
        // A restored instance already has the consent request pending, so the request is not sent
        // again; its answer still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        try {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        } catch (Exception e) {
            e.printStackTrace();
            // No capture follows, so the float icon that was hidden for it comes back.
            ScreenshotService.showFloatIcon();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            return;
        }
        Logger.logInfo("screen capture result=" + resultCode);
        // Only a granted result that carries data is handed on; a denial or an empty result brings
        // the float icon back instead.
        if (resultCode == RESULT_OK && data != null) {
            startService(ScreenshotService.buildResultIntent(this, resultCode, data));
        } else {
            ScreenshotService.showFloatIcon();
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the transparent screen vanish with no visible close transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
    }
}
