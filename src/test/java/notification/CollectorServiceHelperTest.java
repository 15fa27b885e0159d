/*
 * Checks MyApplication.initServices against the notification listener component. While the
 * activity manager reports the listener running in this process, its disabled state is left alone.
 * Once no service is reported, initServices must end with the component enabled.
 */
package notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.selsavan.point.MyApplication;
import com.selsavan.point.NotificationMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class CollectorServiceHelperTest extends Host.Case {

    private static final int DISABLED = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

    @Test
    public void startRevivesListenerOnlyWhenItIsNotRunning() {
        PackageManager pm = Host.app().getPackageManager();
        ComponentName listener = new ComponentName(Host.app(), NotificationMonitor.class);
        // Disabling first makes any change to the enabled state visible as the work of
        // initServices.
        pm.setComponentEnabledSetting(listener, DISABLED, PackageManager.DONT_KILL_APP);

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = listener;
        // Giving the entry this process's pid makes it describe the app's own listener.
        running.pid = android.os.Process.myPid();
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        ((MyApplication) Host.app()).initServices();
        assertEquals(DISABLED, pm.getComponentEnabledSetting(listener));

        // An empty service list means the listener is not running, so the second call must revive
        // it.
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        ((MyApplication) Host.app()).initServices();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(listener));
    }
}
