/*
 * Runs as a single test that plays the host's part in starting the program, then records what
 * ended up on screen. The order matters: the guide flag and the overlay grant must be in place
 * before TopLayerService and the activity are created. Only then are windows read and drawn.
 */
package run;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import testing.Host;

/**
 * Starts the program under Robolectric, its host here: the Application from the manifest starts and
 * starts TopLayerService, which the runner creates; the launcher activity (or the one named with
 * -Dstart.activity=...) is started and idled, and an activity it hands on to is shown in its place. Before
 * the start the runner grants the overlay permission through Robolectric's shadows, as a user does in the
 * system settings, and marks the first-run guide as done, as its "go to main" button does, unless
 * -Dstart.firstRun=true. It prints the visible texts of the activity and of each overlay window and writes a
 * PNG of each to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is false when the property is unset, so the guide is skipped unless
        // firstRun is asked for.
        if (!Boolean.getBoolean("start.firstRun")) {
            Host.skipGuide();
        }
        Host.grantOverlay();
        Host.startTopLayer();
        // follow() swaps in the activity a finishing launcher hands on to, so the texts and
        // picture are of the screen left showing.
        Activity activity = Host.follow(Host.startActivity(System.getProperty("start.activity")));
        File dir = new File("target/start");
        // Empties target/start so only this run's pictures are there. listFiles() gives null while
        // the directory does not exist yet, as on the first run; Host.draw creates it later.
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        View decor = activity.getWindow().getDecorView();
        print(activity.getClass().getName(), Host.texts(decor));
        Host.draw(decor, new File(dir, activity.getClass().getSimpleName() + ".png"));
        List<View> windows = Host.overlayWindows();
        for (int i = 0; i < windows.size(); i++) {
            View window = windows.get(i);
            // The index keeps two overlay windows of the same class from writing to the same file.
            String name = "overlay-" + i + "-" + window.getClass().getSimpleName();
            // A hidden window is still listed and drawn, but Host.texts returns nothing for it, so
            // only its title line prints.
            print(name + (window.isShown() ? "" : " (hidden)"), Host.texts(window));
            Host.draw(window, new File(dir, name + ".png"));
        }
        System.out.println("Pictures: " + dir.getAbsolutePath());
    }

    /**
     * Prints a "==" heading and then one indented line per text.
     */
    private static void print(String title, List<String> texts) {
        System.out.println("== " + title);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }
}
