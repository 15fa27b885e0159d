/*
 * Exercises the theme list screen in Robolectric. Theme packages come from ThemeApps, which serves
 * once for the whole class. openScreen reaches the screen from the main activity and waits until
 * the Newest grid holds two cells. The small helpers then find a tab's fragment, its RecyclerView,
 * a cell by adapter position and the ThemeInfo tag on each cell. The tests check the listed
 * packages, the selection mark, what a tap applies or opens, and the refresh on a package install
 * or a pull.
 */
package com.selsavan.point.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.evrarel.touchmaster.R;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.FloatIconLayer;
import com.selsavan.point.model.ThemeInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.theme.ThemeApps;
import app.theme.ThemeManager;
import fragment.InstalledThemeFragment;
import fragment.NewestThemeFragment;
import testing.Host;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class ThemeListActivityTest extends Host.Case {

    @BeforeClass
    public static void serve() throws Exception {
        // Runs once before any test in the class and is stopped in stop once all of them have run.
        ThemeApps.serve();
    }

    @AfterClass
    public static void stop() {
        ThemeApps.stop();
    }

    @Test
    public void theMainScreenOpensNewestAndInstalledTabs() throws Exception {
        ThemeApps.install(ThemeApps.BLUE);
        ThemeListActivity screen = openScreen();

        assertEquals(Arrays.asList("Themes", "Newest", "Installed"), Host.texts(screen.getWindow().getDecorView()));
        RecyclerView newest = grid(screen, NewestThemeFragment.class);
        // Newest lists both served themes, whether installed or not.
        assertEquals(Arrays.asList(ThemeApps.BLUE, ThemeApps.GREEN), packages(newest));
        // Waiting on the second image lets the loads finish, so the first image can be checked
        // directly.
        Panel.waitFor(() -> image(newest, 1).getDrawable() != null);
        assertNotNull(image(newest, 0).getDrawable());
        assertFalse(cell(newest, 0).findViewById(R.id.iv_theme_select).isShown());

        tab(screen, 1);
        RecyclerView installed = grid(screen, InstalledThemeFragment.class);
        // Installed starts with the app's own package, which is the current theme, so its cell
        // carries the selection mark.
        assertEquals(Arrays.asList("com.evrarel.touchmaster", ThemeApps.BLUE), packages(installed));
        assertTrue(cell(installed, 0).findViewById(R.id.iv_theme_select).isShown());
    }

    @Test
    public void aTapOnAnInstalledThemeAppliesIt() throws Exception {
        ThemeApps.install(ThemeApps.BLUE);
        ThemeListActivity screen = openScreen();
        tab(screen, 1);
        RecyclerView installed = grid(screen, InstalledThemeFragment.class);

        cell(installed, 1).findViewById(R.id.layout_root).performClick();
        // Applying a theme shows the panel, so its appearance marks the end of the apply.
        Panel.waitFor(() -> DialogLayer.getInstance().isShown());

        assertEquals(ThemeApps.BLUE, ThemeManager.getInstance().getCurrentPackage());
        // The choice is kept in the "cur_theme" map under "pkgName" as well as in ThemeManager.
        assertEquals(ThemeApps.BLUE, DataSave.getDefault().getStringMap("cur_theme").get("pkgName"));
        ImageView icon = FloatIconLayer.getInstance().getView().findViewById(R.id.btn_top_icon);
        assertEquals(ThemeApps.ICON, ((ColorDrawable) icon.getDrawable()).getColor());
        View panel = DialogLayer.getInstance().getView().findViewById(R.id.dialog_container_inner);
        assertEquals(ThemeApps.PANEL, ((ColorDrawable) panel.getBackground()).getColor());
        // The toast names the theme with a trailing space, exactly as built here.
        assertEquals(screen.getString(R.string.themes_is_used, "Blue "), ShadowToast.getTextOfLatestToast());
        // The selection mark moves from the app's own cell to the applied one.
        assertTrue(cell(installed, 1).findViewById(R.id.iv_theme_select).isShown());
        assertFalse(cell(installed, 0).findViewById(R.id.iv_theme_select).isShown());
    }

    @Test
    public void aTapOnANewestThemeOpensItsStorePage() throws Exception {
        ThemeListActivity screen = openScreen();

        cell(grid(screen, NewestThemeFragment.class), 1).findViewById(R.id.layout_root).performClick();

        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + ThemeApps.GREEN), store.getData());
        // A tap on Newest only opens the store page for that package; the current theme stays the
        // app's own.
        assertEquals("com.evrarel.touchmaster", ThemeManager.getInstance().getCurrentPackage());
    }

    @Test
    public void theTabsRefreshOnAnInstalledThemeAndOnAPull() throws Exception {
        ThemeListActivity screen = openScreen();
        tab(screen, 1);
        RecyclerView installed = grid(screen, InstalledThemeFragment.class);
        // Only the app's own package is listed before any theme is installed.
        assertEquals(1, installed.getAdapter().getItemCount());

        // The package receiver applies the new theme and sends THEME_LIST_UPDATE.
        ThemeApps.install(ThemeApps.BLUE);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ThemeApps.BLUE)));
        Panel.waitFor(() -> installed.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("com.evrarel.touchmaster", ThemeApps.BLUE), packages(installed));

        // A pull downloads the list again, as the cache file shows.
        File cache = new File(Host.app().getFilesDir(), "evrarel/theme_list.txt");
        // The cache file is deleted first, so its return proves that the pull fetched the list
        // again.
        assertTrue(cache.delete());
        SwipeRefreshLayout pull = (SwipeRefreshLayout) installed.getParent();
        // onRefresh is called directly because no swipe is simulated. Setting refreshing first
        // lets the wait below end only once the refresh clears it.
        pull.setRefreshing(true);
        ((InstalledThemeFragment) fragment(screen, InstalledThemeFragment.class)).onRefresh();
        Panel.waitFor(() -> !pull.isRefreshing());
        assertTrue(cache.exists());
        assertEquals(2, installed.getAdapter().getItemCount());
    }

    /** The program's start, then a tap on the main screen's theme entry; waits for the list. */
    private static ThemeListActivity openScreen() throws Exception {
        Activity main = Host.start();
        main.findViewById(R.id.layout_change_theme).performClick();
        // The main looper is idled so the click's start request reaches main's started-activity
        // queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup drives the activity through create, start, resume and visible, so the fragments
        // and their grids exist.
        ThemeListActivity screen = Robolectric.buildActivity(ThemeListActivity.class, intent).setup().get();
        Panel.waitFor(() -> grid(screen, NewestThemeFragment.class).getChildCount() == 2);
        return screen;
    }

    /**
     * Returns the first attached fragment of the given class, or null when there is none; grid
     * relies on it being present.
     */
    private static Fragment fragment(ThemeListActivity screen, Class<?> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private static RecyclerView grid(ThemeListActivity screen, Class<?> type) {
        return fragment(screen, type).getView().findViewById(R.id.rv_themes);
    }

    private static View cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives no holder for a position without a laid-out view,
        // so callers only pass positions already on screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ImageView image(RecyclerView grid, int position) {
        return cell(grid, position).findViewById(R.id.iv_theme_image);
    }

    private static List<String> packages(RecyclerView grid) {
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each cell's root carries its ThemeInfo as a tag, so the package list is read from
            // the views and not from the adapter.
            packages.add(((ThemeInfo) cell(grid, i).findViewById(R.id.layout_root).getTag()).pkgName);
        }
        return packages;
    }

    /** A tap on a title of the tab strip. */
    private static void tab(ThemeListActivity screen, int tab) throws Exception {
        ((ViewGroup) screen.findViewById(R.id.view_pager_tabs)).getChildAt(tab).performClick();
        // The wait needs both the pager on the requested page and the Installed grid holding
        // cells, since the callers read that grid next.
        Panel.waitFor(() -> ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem() == tab
                && grid(screen, InstalledThemeFragment.class).getChildCount() > 0);
    }
}
