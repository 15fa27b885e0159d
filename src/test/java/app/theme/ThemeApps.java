/*
 * Holds static state shared across one theme test class. serve() starts a ThemeListServer over
 * stubs/theme-server and puts its list URL into the theme.list.url system property, keeping the
 * old value so stop() can put it back. stop() uses the server that serve() set, so serve() must
 * run first. install() registers a package whose Resources answer two drawable ids with fixed
 * colours, which lets tests see whether a theme was applied.
 */
package app.theme;

import android.content.ComponentName;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.evrarel.touchmaster.R;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import notification.Notices;
import testing.Host;
import themeserver.ThemeListServer;

/**
 * The theme tests' part of the host: the stand-in list server that the app is pointed at before it
 * starts, and theme apps installed through Robolectric's package manager.
 */
public class ThemeApps {
    public static final String BLUE = "org.example.theme.blue";
    public static final String GREEN = "org.example.theme.green";
    /** What every theme app installed here has for the float icon and the panel box. */
    public static final int ICON = Color.BLUE;
    public static final int PANEL = Color.CYAN;

    /**
     * Set by serve() and read by stop(); oldUrl is the property value from before serve(), and it
     * is null when the property was unset.
     */
    private static ThemeListServer server;
    private static String oldUrl;

    /** Starts the stand-in and points the app at it: call in @BeforeClass, before the Application starts. */
    public static ThemeListServer serve() throws Exception {
        server = new ThemeListServer(new File("stubs/theme-server"), 0);
        server.start();
        // System.setProperty returns the previous value, so the original URL, or null, is kept for
        // stop().
        oldUrl = System.setProperty("theme.list.url", server.getListUrl());
        return server;
    }

    public static void stop() {
        server.stop();
        // A null old value means the property did not exist; setProperty rejects a null value, so
        // the property is cleared instead.
        if (oldUrl == null) {
            System.clearProperty("theme.list.url");
        } else {
            System.setProperty("theme.list.url", oldUrl);
        }
    }

    /** Installs a theme app with a launcher activity and resources for the ids that ThemeResources reads. */
    public static ComponentName install(String pkg) {
        // The launcher returned here is handed back so tests can compare it with the activity the
        // app starts.
        ComponentName launcher = Notices.install(pkg, null);
        Resources own = Host.app().getResources();
        // Builds a Resources from the host app's own assets, metrics and configuration, and maps
        // it to pkg in ShadowPackageManager.resources. Lookups of that package's resources then
        // get this object.
        ShadowPackageManager.resources.put(pkg, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public Drawable getDrawable(int id, Theme theme) {
                if (id == R.drawable.ic_float_icon) {
                    return new ColorDrawable(ICON);
                }
                if (id == R.drawable.bg_dialog_root) {
                    return new ColorDrawable(PANEL);
                }
                // Any other id fails as a real missing resource would, so reads of unexpected ids
                // show up as errors.
                throw new NotFoundException();
            }
        });
        return launcher;
    }
}
