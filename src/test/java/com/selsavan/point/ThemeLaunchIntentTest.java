package com.selsavan.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.evrarel.touchmaster.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.media.ThemeListLoader;
import app.theme.ThemeApps;
import app.theme.ThemeManager;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ThemeLaunchIntentTest extends Host.Case {

    @BeforeClass
    public static void serve() throws Exception {
        ThemeApps.serve();
    }

    @AfterClass
    public static void stop() {
        ThemeApps.stop();
    }

    @Test
    public void aThemeAppStartingTheMainScreenHasItsThemeAppliedOrAsksForANewerApp() throws Exception {
        Host.start();
        ThemeApps.waitFor(() -> ThemeListLoader.getInstance().getThemes() != null);
        ThemeApps.install(ThemeApps.BLUE);
        ThemeApps.install(ThemeApps.GREEN);

        launch(ThemeApps.BLUE, 1);
        ThemeApps.waitFor(() -> ThemeApps.BLUE.equals(ThemeManager.getInstance().getCurrentPackage()));
        assertEquals(ThemeApps.BLUE, ThemeManager.getInstance().getCurrentPackage());

        launch(ThemeApps.GREEN, 2);
        List<String> texts = new ArrayList<>();
        for (View window : Host.overlayWindows()) {
            texts.addAll(Host.texts(window));
        }
        assertTrue(texts.contains(Host.app().getString(R.string.tip_themes_need_update_main)));
        assertEquals(ThemeApps.BLUE, ThemeManager.getInstance().getCurrentPackage());
    }

    private static void launch(String pkg, int version) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("com.evrarel.touchmaster.EXTRA_POINT_VERSION", version)
                .putExtra("com.evrarel.touchmaster.EXTRA_THEME_PKGNAME", pkg);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        Host.idle();
    }
}
