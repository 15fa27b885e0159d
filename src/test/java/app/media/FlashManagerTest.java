/*
 * Runs the flashlight quick function through the panel and checks that it turns on the torch of
 * the camera that reports a flash and swaps the cell's icon. A second click on the same cell must
 * turn the torch off and restore the icon. Two cameras are registered before the program starts,
 * and only one of them has a flash, so the code must choose by flash availability.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.evrarel.touchmaster.R;
import com.selsavan.point.NotificationMonkey;
import com.selsavan.point.layer.DialogLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class FlashManagerTest extends Host.Case {

    /**
     * Returns the resource id that the cell's icon drawable was created from, so the open and
     * closed icons can be compared as plain ids.
     */
    private static int icon(View cell) {
        ImageView image = cell.findViewById(R.id.iv_quick_app);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theFlashlightFunctionTogglesTheTorchAndItsIcon() throws Exception {
        // Lists the app's NotificationMonkey service as an enabled accessibility service before
        // the program starts.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                Host.app().getPackageName() + "/" + NotificationMonkey.class.getName());
        CameraManager cameras = (CameraManager) Host.app().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera "1" has no flash and is added first. The torch is then expected on camera "0",
        // which shows that the choice follows FLASH_INFO_AVAILABLE and not the order of
        // registration.
        shadowOf(cameras).addCamera("1", front);
        shadowOf(cameras).addCamera("0", back);
        Host.start();

        View cell = Panel.run(FuncManager.FUNC_FLASHLIGHT);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_func_flashlight_open, icon(cell));
        // Running the function leaves the panel dialog shown, with its view visible on screen.
        assertTrue(DialogLayer.getInstance().isShown());
        assertTrue(DialogLayer.getInstance().getView().isShown());

        // A click on the same cell turns the torch off and brings back the closed icon.
        cell.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_func_flashlight_close, icon(cell));
    }
}
