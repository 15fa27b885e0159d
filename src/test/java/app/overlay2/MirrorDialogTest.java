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
import app.media.Funcs;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class MirrorDialogTest extends Host.Case {

    private static View mirror() {
        for (View window : Host.overlayWindows()) {
            if (window.isShown() && window.findViewById(android.R.id.content) == null && find(window) != null) {
                return window;
            }
        }
        return null;
    }

    private static SurfaceView find(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void theMirrorShowsTheFrontCameraAndClosesOnTapOrBack() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Funcs.start();
        Funcs.run(FuncManager.FUNC_MIRROR);
        View window = mirror();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Funcs.tap(find(window));
        Funcs.idle(600);
        assertFalse(window.isAttachedToWindow());

        Funcs.run(FuncManager.FUNC_MIRROR);
        window = mirror();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Funcs.idle(600);
        assertFalse(window.isAttachedToWindow());
    }
}
