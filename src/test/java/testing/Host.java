/*
 * Sets up a program start for the tests in a fixed order. grantOverlay and skipGuide set what the
 * start reads, startTopLayer creates the service the Application asked for, and startActivity
 * followed by follow brings up the screen that is left showing. overlayWindows, texts and draw
 * then read and picture what is on screen. All of it shares Robolectric's single Application and
 * main looper, and resetSingletons, run after each test through Case, nulls the program's static
 * instances.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.selsavan.point.TopLayerService;
import com.selsavan.point.db.DataSave;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Does the host's part that Robolectric leaves to the test: it grants what a user grants in the system
 * settings, creates the services the program starts and starts its activities. Robolectric keeps one class
 * loader for all tests, so the program's singletons are cleared after each test.
 */
public class Host {

    /** The overlay permission, as a user grants it in the system settings. */
    public static void grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        // Runs the main looper's tasks that are due at the current clock time; tasks posted with a
        // delay wait until the clock moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates TopLayerService from the intent the Application started it with. */
    public static TopLayerService startTopLayer() {
        Intent intent = null;
        // Drains the whole queue of started services and keeps the last intent aimed at
        // TopLayerService; intents for other services are taken off the queue and dropped.
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(TopLayerService.class.getName())) {
                intent = next;
            }
        }
        // create() and then startCommand(flags 0, startId 1) repeat what the system does for a
        // startService call; idling afterwards lets the windows the service posts get added.
        TopLayerService service = Robolectric.buildService(TopLayerService.class, intent).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** Starts the launcher activity, or the class named, and idles the main looper. */
    public static Activity startActivity(String className) throws Exception {
        // Without a class name, the manifest's launcher intent is used. An empty string counts as
        // no name, so an unset or empty -Dstart.activity behaves the same.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (className != null && !className.isEmpty()) {
            intent = new Intent().setComponent(new ComponentName(app(), className));
        }
        // asSubclass fails with ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The program's first start: the overlay granted, the overlay service created, the launcher activity shown. */
    public static Activity firstStart() throws Exception {
        grantOverlay();
        startTopLayer();
        return startActivity(null);
    }

    /** The program's start once the first-run guide is done (its "go to main" button clears this flag). */
    public static Activity start() throws Exception {
        skipGuide();
        return firstStart();
    }

    public static void skipGuide() {
        // Writes false under this key in the program's default DataSave, the flag the guide screen
        // checks.
        DataSave.getDefault().putBoolean("should_show_float_guide", false);
    }

    /** While an activity finishes and has started another, the host shows that one. */
    public static Activity follow(Activity activity) {
        // isFinishing() is tested first, so an activity that stays open leaves the
        // started-activity queue untouched. A chain A to B to C ends at C, and each step pops one
        // intent from the queue.
        for (Intent next; activity.isFinishing() && (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        return activity;
    }

    /** The overlay windows added through WindowManager, by window name. */
    public static List<View> overlayWindows() {
        List<View> views = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View view = global.getRootView(name);
            // Activity windows have a DecorView as their root, so skipping those leaves only views
            // added straight to WindowManager.
            if (!view.getClass().getName().endsWith(".DecorView")) {
                views.add(view);
            }
        }
        return views;
    }

    /** The texts of the shown TextViews under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown() also checks the ancestors, so a visible view inside a hidden parent
        // contributes nothing.
        if (!view.isShown()) {
            return texts;
        }
        // Walks depth first, parent before children. Buttons are TextViews, so their labels are
        // included; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Draws a view to a PNG file. */
    public static void draw(View view, File file) throws Exception {
        // A view that was never laid out has size 0, and Bitmap.createBitmap rejects a zero width
        // or height, so the size is at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Clears the program's singletons: static fields that hold an instance of their own class. */
    public static void resetSingletons() throws Exception {
        // The loader of a program class, so the fields cleared belong to the same loaded classes
        // the tests use.
        ClassLoader loader = TopLayerService.class.getClassLoader();
        Path classes = new File("target/classes").toPath();
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                // Turns a path under target/classes into a binary name: com/a/B$C.class becomes
                // com.a.B$C.
                String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                // The prefix test also matches nested classes such as R$id, so none of the R
                // classes are loaded here.
                if (name.startsWith("com.evrarel.touchmaster.R") || name.endsWith("MyApplication")) {
                    continue;
                }
                Class<?> type;
                try {
                    // initialize=false loads the class without running its static initializers.
                    // Classes that fail to load, including with errors such as
                    // NoClassDefFoundError, are skipped.
                    type = Class.forName(name, false, loader);
                } catch (Throwable e) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only static non-final fields whose type is exactly the declaring class are
                    // nulled, such as a private static Foo instance. A static final instance, or
                    // one held under an interface or a subclass type, is kept.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    /** Base of the tests: clears the singletons after each test. */
    public abstract static class Case {
        @After
        public void resetProgram() throws Exception {
            resetSingletons();
        }
    }
}
