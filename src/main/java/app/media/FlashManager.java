/*
 * Switches the torch through CameraManager.setTorchMode on the first camera that reports a flash.
 * flashOn keeps the last state that was set successfully, and toggle flips it. The state lives
 * only in this instance, so a torch changed by anything else is not reflected by isOn.
 */
package app.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.selsavan.point.MyApplication;

/**
 * Turns the camera flash on and off as a torch. Needs Android 6.0 or later; below that toggle does
 * nothing.
 */
public class FlashManager {
    private static FlashManager instance;

    private boolean flashOn;

    public static FlashManager getInstance() {
        if (instance == null) {
            synchronized (FlashManager.class) {
                instance = new FlashManager();
            }
        }
        return instance;
    }

    private FlashManager() {
    }

    public boolean isOn() {
        return flashOn;
    }

    public void toggle() {
        setFlashOn(!flashOn);
    }

    /**
     * The state changes only when the torch call succeeds.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setFlashOn(boolean on) {
        // @TargetApi only silences lint. This runtime check keeps older devices away from
        // setTorchMode, which first appears in API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            CameraManager manager = (CameraManager) MyApplication.getInstance().getSystemService(Context.CAMERA_SERVICE);
            String cameraId = findFlashCamera(manager);
            // With no flash camera, flashOn stays unchanged and nothing happens.
            if (cameraId != null) {
                manager.setTorchMode(cameraId, on);
                flashOn = on;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String findFlashCamera(CameraManager manager) throws Exception {
        for (String id : manager.getCameraIdList()) {
            Boolean available = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            // The characteristic can be null, and Boolean.TRUE.equals treats null as no flash.
            if (Boolean.TRUE.equals(available)) {
                return id;
            }
        }
        return null;
    }
}
