/*
 * Maps quick-function ids to labels, icons and actions. The picker gets fresh FuncItemData objects
 * from getFuncItems in FUNCS order, and the first run gets a copy of DEFAULT_FUNC_IDS. A tap goes
 * through performFunc, which closes the panel layers and then, after a delay, has runFunc make one
 * QuickActions call for the id. Ids are stored as text, so changing a value orphans stored
 * selections.
 */
package app.media;

import com.selsavan.point.MyApplication;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.model.FuncItemData;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;
import app.util.QuickActions;

/**
 * Catalogue of the quick functions of the home panel and their dispatcher. Each id is stored as
 * text in "key_quick_func_list"; 61447 (0xF007) is the flashlight.
 */
public class FuncManager {
    /**
     * Consecutive ids from 0xF001 to 0xF011. A new function needs a fresh value here, a FUNCS row
     * and a runFunc case, or a tap on it only logs.
     */
    public static final int FUNC_HOME = 0xF001;
    public static final int FUNC_BACK = 0xF002;
    public static final int FUNC_RECENTS = 0xF003;
    public static final int FUNC_SCREENSHOT = 0xF004;
    public static final int FUNC_MEMORY_CLEAN = 0xF005;
    public static final int FUNC_STATUS_BAR = 0xF006;
    public static final int FUNC_FLASHLIGHT = 0xF007;
    public static final int FUNC_RECORDER = 0xF008;
    public static final int FUNC_NOTE = 0xF009;
    public static final int FUNC_MIRROR = 0xF00A;
    public static final int FUNC_PAINT = 0xF00B;
    public static final int FUNC_QR_SCAN = 0xF00C;
    public static final int FUNC_THEMES = 0xF00D;
    public static final int FUNC_CALCULATOR = 0xF00E;
    public static final int FUNC_CAMERA = 0xF00F;
    public static final int FUNC_DIALER = 0xF010;
    public static final int FUNC_MESSAGING = 0xF011;

    /**
     * id, label and icon of every function, in the order the picker lists them.
     */
    private static final int[][] FUNCS = new int[][]{
            {FUNC_SCREENSHOT, R.string.func_screenshot, R.drawable.ic_func_screenshot},
            {FUNC_FLASHLIGHT, R.string.func_flashlight, R.drawable.ic_func_flashlight_close},
            {FUNC_MEMORY_CLEAN, R.string.func_memory_clean, R.drawable.ic_func_memory_clean},
            {FUNC_RECORDER, R.string.func_recorder, R.drawable.ic_func_recorder},
            {FUNC_NOTE, R.string.func_note, R.drawable.ic_func_note},
            {FUNC_MIRROR, R.string.func_mirror, R.drawable.ic_func_mirror},
            {FUNC_PAINT, R.string.func_paint, R.drawable.ic_func_paint},
            {FUNC_QR_SCAN, R.string.func_qr_scan, R.drawable.ic_func_qr_scan},
            {FUNC_THEMES, R.string.func_themes, R.drawable.ic_func_themes},
            {FUNC_STATUS_BAR, R.string.func_status_bar, R.drawable.ic_func_status_bar},
            {FUNC_CALCULATOR, R.string.func_calculator, R.drawable.ic_func_calculator},
            {FUNC_CAMERA, R.string.func_camera, R.drawable.ic_func_camera},
            {FUNC_DIALER, R.string.func_dialer, R.drawable.ic_func_dialer},
            {FUNC_MESSAGING, R.string.func_messaging, R.drawable.ic_func_messaging},
            {FUNC_HOME, R.string.key_home, R.drawable.ic_func_home},
            {FUNC_BACK, R.string.back, R.drawable.ic_func_back},
            {FUNC_RECENTS, R.string.key_cutover, R.drawable.ic_func_recents},
    };

    /**
     * The first-run selection: eight, so the add slot stays visible.
     */
    private static final int[] DEFAULT_FUNC_IDS = new int[]{
            FUNC_SCREENSHOT, FUNC_FLASHLIGHT, FUNC_MEMORY_CLEAN, FUNC_RECORDER,
            FUNC_NOTE, FUNC_QR_SCAN, FUNC_MIRROR, FUNC_THEMES
    };

    private static FuncManager instance;

    /**
     * Created lazily with no locking. The class holds only static data, so a second instance would
     * behave the same.
     */
    public static FuncManager getInstance() {
        if (instance == null) {
            instance = new FuncManager();
        }
        return instance;
    }

    /**
     * A new list of new items on every call, since items remember the views they are bound to.
     */
    public List<FuncItemData> getFuncItems() {
        // Follows FUNCS order, so home, back and recents come last in the picker.
        List<FuncItemData> items = new ArrayList<>();
        for (int[] func : FUNCS) {
            // Each row is read by position: index 0 is the id, 1 the label string id and 2 the
            // icon drawable id.
            items.add(new FuncItemData(func[0], func[1], func[2]));
        }
        return items;
    }

    public int[] getDefaultFuncIds() {
        // Returns a clone, so a caller that edits or reorders the array cannot change the defaults
        // for later calls.
        return DEFAULT_FUNC_IDS.clone();
    }

    /**
     * The flashlight runs at once and the panel stays open to show the new state. Every other
     * function leaves the panel: it is dismissed first and the function runs once it is gone.
     */
    public void performFunc(final int funcId) {
        // Checked before dismissAll, so the flashlight never closes the panel and needs no delay.
        if (funcId == FUNC_FLASHLIGHT) {
            runFunc(funcId);
            return;
        }

        // dismissAll closes every dialog layer, not only the home panel.
        DialogLayer.getInstance().dismissAll();
        // The 500 ms delay lets the layers leave the screen before the function runs. funcId is
        // final so the runnable can read it.
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runFunc(funcId);
            }
        }, 500L);
    }

    private void runFunc(int funcId) {
        // One QuickActions call per id. An id without a case falls to default, where it is only
        // logged and nothing visible happens.
        switch (funcId) {
            case FUNC_HOME:
                QuickActions.goHome();
                break;
            case FUNC_BACK:
                QuickActions.pressBack(true);
                break;
            case FUNC_RECENTS:
                QuickActions.toggleRecentApps();
                break;
            case FUNC_SCREENSHOT:
                QuickActions.startScreenshot();
                break;
            case FUNC_MEMORY_CLEAN:
                QuickActions.showMemoryClean();
                break;
            case FUNC_STATUS_BAR:
                QuickActions.expandStatusBar();
                break;
            // Reached only through performFunc's direct path, so the flashlight never waits for
            // the delay.
            case FUNC_FLASHLIGHT:
                QuickActions.toggleFlashlight();
                break;
            case FUNC_RECORDER:
                QuickActions.showRecorder();
                break;
            case FUNC_NOTE:
                QuickActions.openNote();
                break;
            case FUNC_MIRROR:
                QuickActions.openMirror();
                break;
            case FUNC_PAINT:
                QuickActions.openPaint();
                break;
            case FUNC_QR_SCAN:
                QuickActions.openQrScanner();
                break;
            case FUNC_THEMES:
                QuickActions.openThemeList();
                break;
            case FUNC_CALCULATOR:
                QuickActions.openCalculator();
                break;
            case FUNC_CAMERA:
                QuickActions.openCamera();
                break;
            case FUNC_DIALER:
                QuickActions.openDialer();
                break;
            case FUNC_MESSAGING:
                QuickActions.openMessaging();
                break;
            default:
                // Any value outside 0xF001 to 0xF011, 0 included, ends here.
                Logger.logInfo("未知功能：" + funcId);
                break;
        }
    }
}
