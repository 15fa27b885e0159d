/*
 * Runs the mirror quick function and checks that it opens the front camera in a window holding a
 * SurfaceView. A tap on that view, or a back key, must remove the window. A second run shows the
 * function can open the mirror again after it was closed.
 */
package app.overlay2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import app.media.FuncManager;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class MirrorDialogTest extends Host.Case {

    /**
     * Returns the first shown overlay window that has no android.R.id.content view but does
     * contain a SurfaceView, or null if there is none.
     */
    private static View mirror() {
        for (View window : Host.overlayWindows()) {
            if (window.isShown() && window.findViewById(android.R.id.content) == null && find(window) != null) {
                return window;
            }
        }
        return null;
    }

    private static View find(View view) {
        return Panel.first(view, v -> v instanceof SurfaceView);
    }

    /**
     * Registers a camera id with ShadowCamera, along with which way it faces.
     */
    private static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void theMirrorShowsTheFrontCameraAndClosesOnTapOrBack() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // The back camera is id 0 and the front is id 1, so a last opened id of 1 shows the front
        // camera was chosen.
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Host.start();
        Panel.run(FuncManager.FUNC_MIRROR);
        View window = mirror();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Panel.tap(find(window));
        // Waits 600 ms before checking that the window is detached.
        Panel.idle(600);
        assertFalse(window.isAttachedToWindow());

        // Runs the function again, since the first window was closed.
        Panel.run(FuncManager.FUNC_MIRROR);
        window = mirror();
        // Only ACTION_UP is sent, so the window must close on the key-up event alone.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Panel.idle(600);
        assertFalse(window.isAttachedToWindow());
    }
}
