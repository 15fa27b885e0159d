/*
 * Tests the theme list loader against local HTTP servers. It covers the download at start and its
 * cache, default values and the list cut short at a bad entry, and the fallback to the cache when
 * the server is down or answers 404. One server from ThemeApps is shared by the whole class, and
 * each test may start more over temporary folders. The loader reads its URL from the
 * theme.list.url property, which load changes and the @After method resets. Progress is tracked by
 * counting THEME_LIST_UPDATE broadcasts.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selsavan.point.model.ThemeInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeApps;
import app.theme.ThemeManager;
import testing.Host;
import themeserver.ThemeListServer;
import ui.Panel;

@RunWith(RobolectricTestRunner.class)
public class ThemeListLoaderTest extends Host.Case {
    private static ThemeListServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void serve() throws Exception {
        server = ThemeApps.serve();
    }

    @AfterClass
    public static void stop() {
        ThemeApps.stop();
    }

    /**
     * Servers started by serveList during one test; each is stopped after that test.
     */
    private final List<ThemeListServer> lists = new ArrayList<>();

    @After
    public void pointAtTheStandIn() {
        // Resets the URL that load may have changed, so the next test's start downloads from the
        // shared server again.
        System.setProperty("theme.list.url", server.getListUrl());
        for (ThemeListServer list : lists) {
            list.stop();
        }
    }

    @Test
    public void theProgramStartDownloadsTheListFromTheServerAndCachesIt() throws Exception {
        // The first update broadcast marks the end of the start's download, so the list is read
        // only after it.
        Panel.waitFor(() -> updates() > 0);

        List<ThemeInfo> themes = ThemeListLoader.getInstance().getThemes();
        assertEquals(2, themes.size());
        // Index 1 relies on the loader keeping the order of the server's list.
        ThemeInfo green = themes.get(1);
        assertEquals("Green", green.name);
        assertEquals(ThemeApps.GREEN, green.pkgName);
        // The picture URL is built from the server's address and port and ends in the _m.jpg form.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/apps/skin/green_m.jpg", green.pic);
        assertEquals(1048576, green.size);
        assertEquals(2, green.version);
        assertEquals(2, green.main_version);
        // The raw cached text must contain the downloaded package name.
        assertTrue(ThemeListLoader.getInstance().readCachedList().contains(ThemeApps.GREEN));
    }

    @Test
    public void missingFieldsGetDefaultsAndABadEntryEndsTheList() throws Exception {
        Panel.waitFor(() -> updates() > 0);

        // The first entry has no pic or versions, and the second has only main_version. The bare 7
        // is not an object, and parsing stops there, so "lost" after it is never read.
        List<ThemeInfo> themes = load(serveList("{\"skin\":[{\"name\":\"A\",\"pkgName\":\"a\"},{\"main_version\":3},7,{\"name\":\"lost\"}]}"));
        assertEquals(2, themes.size());
        assertEquals("A", themes.get(0).name);
        assertEquals("a", themes.get(0).pkgName);
        // With no picture name in the entry, pic is just the suffix "_m.jpg".
        assertEquals("_m.jpg", themes.get(0).pic);
        assertEquals(0, themes.get(0).main_version);
        assertEquals("", themes.get(1).name);
        assertEquals("", themes.get(1).pkgName);
        assertEquals(3, themes.get(1).main_version);

        // A list under a key other than skin yields an empty list, not an error.
        assertEquals(0, load(serveList("{\"themes\":[]}")).size());
    }

    @Test
    public void theCacheIsReadFirstAndWhenTheDownloadFails() throws Exception {
        Panel.waitFor(() -> updates() > 0);

        // A server that is down, and one that answers 404.
        ThemeListServer down = new ThemeListServer(folder.getRoot(), 0);
        // Starting and then stopping the server leaves a URL on a port that no longer listens.
        down.start();
        String url = down.getListUrl();
        down.stop();
        // Both failed downloads return the list cached at start, whose first theme is Blue.
        assertEquals("Blue", load(url).get(0).name);
        assertEquals("Blue", load(serveList(null)).get(0).name);

        // loadThemes, which the start runs, reads the cached list without a download.
        Files.write(new File(Host.app().getFilesDir(), "evrarel/theme_list.txt").toPath(),
                "{\"skin\":[{\"name\":\"Cached\"}]}".getBytes(StandardCharsets.UTF_8));
        // After the cache file is overwritten, loadThemes reads it without a download. The wait is
        // for a second broadcast, because the first came from the start.
        ThemeManager.getInstance().loadThemes();
        Panel.waitFor(() -> updates() > 1);
        assertEquals("Cached", ThemeListLoader.getInstance().getThemes().get(0).name);
    }

    /**
     * Counts the THEME_LIST_UPDATE broadcasts sent so far. The count only grows within a test, so
     * callers wait for it to pass a known value.
     */
    private static int updates() {
        int count = 0;
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
            if ("com.evrarel.touchmaster.action.THEME_LIST_UPDATE".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** Serves a list (none: 404) from a new stand-in over a temporary folder; returns its URL. */
    private String serveList(String json) throws Exception {
        // A new folder per call keeps each server's files apart.
        File dir = folder.newFolder();
        // With null, no theme_list.json is written, so the server answers 404.
        if (json != null) {
            Files.write(new File(dir, "theme_list.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the server take any free port, which getListUrl then reports.
        ThemeListServer list = new ThemeListServer(dir, 0);
        list.start();
        lists.add(list);
        return list.getListUrl();
    }

    /** Downloads the list from url as the theme screen does. */
    private List<ThemeInfo> load(String url) throws Exception {
        // Passing true to requestThemes forces a download. Only a WeakReference to the listener is
        // handed over, so the local variable keeps the listener alive while the test waits for its
        // result.
        System.setProperty("theme.list.url", url);
        final List<List<ThemeInfo>> results = new ArrayList<>();
        ThemeListLoader.ThemeListener listener = results::add;
        ThemeListLoader.getInstance().requestThemes(true, new WeakReference<>(listener));
        Panel.waitFor(() -> !results.isEmpty());
        // A null list here would mean the loader reported no themes at all.
        assertNotNull(results.get(0));
        return results.get(0);
    }
}
