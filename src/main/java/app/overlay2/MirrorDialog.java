/*
 * Builds a full-screen mirror: the centred box holds a SurfaceView, show opens the front camera
 * and dismiss releases it. A preview needs both an open camera and a live surface, which can
 * arrive in either order. So openCamera and surfaceCreated each start the preview only when the
 * other half is already there. surfaceDestroyed stops the preview but keeps the camera, and a
 * later surfaceCreated restarts it.
 */
package app.overlay2;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.selsavan.point.layer.BaseTopLayer;

import app.util.ScreenUtils;

/**
 * Shows the front camera's preview as a mirror. A tap anywhere or Back closes it. The camera is
 * held only while the layer is shown.
 */
@SuppressWarnings("deprecation")
public class MirrorDialog extends FullScreenDialog implements BaseTopLayer.OnLayerClickListener,
        SurfaceHolder.Callback {
    private SurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    /**
     * Returns the id of the first front-facing camera, or -1.
     */
    private static int findFrontCamera() {
        // One CameraInfo is reused for every id; ids run from 0 to getNumberOfCameras() - 1 and
        // the lowest front-facing id wins.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    public static boolean hasFrontCamera() {
        return findFrontCamera() >= 0;
    }

    public MirrorDialog() {
        // Both the mask's tap and the preview's own tap lead to dismiss, because the clickable box
        // keeps taps on the preview from reaching the mask.
        setClickListener(this);
        previewView = new SurfaceView(context);
        previewView.getHolder().addCallback(this);
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Rect rect = ScreenUtils.getDialogRectWithPadding();
        setContentSize(rect.width(), rect.height());
        addContentView(previewView);
    }

    /**
     * The front camera's preview is mirrored by the system, so the turn is taken the other way
     * round from the back camera's.
     */
    private int getDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns 0 to 3, so this is 0, 90, 180 or 270. Example: sensor orientation
        // 270 with rotation 0 gives result 270 and a display turn of 90.
        int degrees = wm.getDefaultDisplay().getRotation() * 90;
        int result = (info.orientation + degrees) % 360;
        return (360 - result) % 360;
    }

    private void openCamera() {
        // Keeps a second show while the camera is held from opening it twice.
        if (camera != null) {
            return;
        }
        int cameraId = findFrontCamera();
        if (cameraId < 0) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(getDisplayOrientation(cameraId));
            if (surfaceHolder != null) {
                startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Camera.open throws when the camera is busy; releasing resets the field so the next
            // show tries again.
            releaseCamera();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                // stopPreview can throw when no preview is running; the error is ignored so
                // release and the null reset still happen.
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    @Override
    public void show() {
        super.show();
        // The camera is opened only if the layer actually became visible.
        if (isShowing()) {
            openCamera();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        releaseCamera();
    }

    @Override
    public void onLayerClick() {
        dismiss();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
