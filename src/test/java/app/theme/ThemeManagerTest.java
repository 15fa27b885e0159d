/*
 * Drives ThemeManager through package broadcasts against the list server that ThemeApps runs once
 * for the whole class. The cases are these: adding a listed theme applies it and sends the
 * list-update broadcast; a theme that needs a newer app starts that theme's launcher; an unlisted
 * package changes nothing; removing the current theme app brings the default back; a saved theme
 * whose app is missing gives way to the default at start. Every test first waits until
 * ThemeListLoader holds a list, so broadcasts are handled against loaded themes.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.evrarel.touchmaster.R;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.FloatIconLayer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.media.ThemeListLoader;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest extends Host.Case {
    /**
     * The app's own package, which getCurrentPackage reports when no theme app is in effect.
     */
    private static final String DEFAULT = "com.evrarel.touchmaster";

    /**
     * The property must be set before any Application starts in this class, so it happens once per
     * class rather than per test.
     */
    @BeforeClass
    public static void serve() throws Exception {
        ThemeApps.serve();
    }

    @AfterClass
    public static void stop() {
        ThemeApps.stop();
    }

    @Test
    public void anInstalledListedThemeIsAppliedByThePackageReceiver() throws Exception {
        start();

        ThemeApps.install(ThemeApps.BLUE);
        send(Intent.ACTION_PACKAGE_ADDED, ThemeApps.BLUE);
        // The theme is applied after the broadcast returns, so the test polls for the new current
        // package before asserting.
        Panel.waitFor(() -> ThemeApps.BLUE.equals(ThemeManager.getInstance().getCurrentPackage()));

        assertEquals(ThemeApps.BLUE, ThemeManager.getInstance().getCurrentPackage());
        // Only ThemeApps' Resources return a ColorDrawable of ICON, so this colour proves the
        // float icon was read from the theme package.
        assertEquals(ThemeApps.ICON, ((ColorDrawable) icon()).getColor());
        assertEquals("com.evrarel.touchmaster.action.THEME_LIST_UPDATE", lastBroadcast());
    }

    @Test
    public void aThemeThatNeedsANewerAppStartsItsLauncherAndAnUnlistedAppIsLeftAlone() throws Exception {
        start();

        ComponentName launcher = ThemeApps.install(ThemeApps.GREEN);
        send(Intent.ACTION_PACKAGE_ADDED, ThemeApps.GREEN);
        // peek leaves the intent queued, so getNextStartedActivity on the next step still returns
        // it.
        Panel.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        assertEquals(launcher, shadowOf(Host.app()).getNextStartedActivity().getComponent());

        ThemeApps.install("org.example.other");
        send(Intent.ACTION_PACKAGE_ADDED, "org.example.other");
        // No change is expected here, so there is no condition to wait on. A fixed pause plus idle
        // gives any pending work a chance to run before its absence is asserted.
        Thread.sleep(200);
        Host.idle();
        // The GREEN launcher was already taken off the queue above, so any start caused by the
        // unlisted package would show here.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(DEFAULT, ThemeManager.getInstance().getCurrentPackage());
    }

    @Test
    public void removingTheCurrentThemeAppRestoresTheDefault() throws Exception {
        start();
        // The default icon's class is kept because theme icons are ColorDrawables; matching
        // classes later shows the default icon is back.
        Drawable own = icon();
        ThemeApps.install(ThemeApps.BLUE);
        ThemeManager.getInstance().setTheme(ThemeApps.BLUE, null);
        Host.idle();

        // The package is removed from the package manager before the broadcast, so the receiver
        // finds it gone.
        shadowOf(Host.app().getPackageManager()).removePackage(ThemeApps.BLUE);
        send(Intent.ACTION_PACKAGE_REMOVED, ThemeApps.BLUE);
        Panel.waitFor(() -> DEFAULT.equals(ThemeManager.getInstance().getCurrentPackage()));

        assertEquals(DEFAULT, ThemeManager.getInstance().getCurrentPackage());
        assertEquals(own.getClass(), icon().getClass());
    }

    @Test
    public void aThemeAppRemovedWhileTheProgramWasStoppedGivesWayToTheDefaultAtStart() throws Exception {
        // Saves BLUE as the current theme without installing it. Clearing the singleton makes the
        // next getInstance build a fresh manager from that saved value.
        DataSave.getDefault().putStringMap("cur_theme", Collections.singletonMap("pkgName", ThemeApps.BLUE));
        ThemeManager.instance = null;

        start();

        assertEquals(DEFAULT, ThemeManager.getInstance().getCurrentPackage());
    }

    private static void start() throws Exception {
        Host.start();
        Panel.waitFor(() -> ThemeListLoader.getInstance().getThemes() != null);
    }

    private static void send(String action, String pkg) {
        // The package: scheme matches how the system addresses package broadcasts, with the
        // package name as the scheme-specific part.
        Host.app().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
    }

    private static Drawable icon() {
        return ((ImageView) FloatIconLayer.getInstance().getView().findViewById(R.id.btn_top_icon)).getDrawable();
    }

    private static String lastBroadcast() {
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        // Takes the newest broadcast; this throws if nothing was sent.
        return sent.get(sent.size() - 1).getAction();
    }
}
