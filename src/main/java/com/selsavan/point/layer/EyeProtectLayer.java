/*
 * Singleton overlay that draws nothing and takes no touch or focus, stretched to the window's full
 * height so that its layout changes can be observed. Each layout change first checks whether the
 * view sits at the screen origin (full screen). It then records large height jumps in
 * changeAmount. Last, it compares the view height with the screen height to decide whether the
 * soft keyboard is up. Listeners are told only when a state changes. The instance is built on the
 * first getInstance and is shown at once if the show_eye_protect_layer setting is true.
 */
package com.selsavan.point.layer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.db.DataSave;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;
import app.util.OverlayLayoutParams;
import app.util.ScreenUtils;

/**
 * 保护眼睛的浮层
 */

public class EyeProtectLayer implements ITopView {
    private Context context;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout view;
    /**
     * Last reported value; listeners hear only when it flips.
     */
    private boolean fullScreen; //判断是否全屏
    /**
     * Holds the last height change larger than the threshold; smaller changes leave it unchanged.
     */
    private int changeAmount;
    private List<EyeProtectListener> eyeProtectListeners = new ArrayList<>();
    private List<FullScreenListener> fullScreenListeners = new ArrayList<>();
    /**
     * Orientation seen at the previous keyboard check.
     */
    private boolean landscape; //是否横屏
    private boolean keyboardShown; //whether the soft keyboard is up


    /**
     * createView must come before initFromSettings, because show adds this view to the service.
     */
    private EyeProtectLayer() {
        context = MyApplication.getInstance();
        createView();
        initFromSettings();
    }

    /**
     * 判断在横竖屏的情况下，设置可变化的数值
     */
    private void checkLayoutDiff(int newHeight, int oldHeight) {

        // Example: a portrait screen 2000 high gives a threshold of 700; a drop from 2000 to 1200
        // (800) sets changeAmount to 800, and a drop to 1500 (500) leaves it.
        int deltaHeight = Math.abs(newHeight - oldHeight);

        int threshold = getThreshold(ScreenUtils.isLandscape());
        if (deltaHeight > threshold) {
            changeAmount = deltaHeight;
        }

    }

    /**
     * Full screen means the view's top-left corner is at (0, 0); a status bar offset gives a
     * nonzero y.
     */
    private boolean isAtOrigin() {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return (location[0] == 0 && location[1] == 0);
    }

    /**
     * Whether the soft keyboard is up, going by how much shorter than the screen the layer is.
     */
    private boolean checkKeyboardShown() {
        boolean ret = false;
        boolean lanscape = ScreenUtils.isLandscape();
        // After an orientation change it returns false for this pass and only records the new
        // orientation. This avoids comparing a height laid out for one orientation with the screen
        // size of the other.
        if (lanscape == landscape) {
            int usableHeight = view.getHeight();
            int threshold = getThreshold(landscape);
            int realHeight = ScreenUtils.getScreenSize().y;
            // Example: a portrait screen 2000 high and a view 1100 high give 900 > 700, so the
            // keyboard counts as shown.
            ret = (realHeight - usableHeight) > threshold;
        }
        landscape = lanscape;
        return ret;
    }

    /**
     * Landscape uses 60% of the screen height and portrait 35%; e.g. a landscape height of 1080
     * gives (int) 648.0 = 648.
     */
    private int getThreshold(boolean landscape) {
        double value = 0;

        if (landscape) {
            value = ScreenUtils.getScreenSize().y * 0.6;
        } else {
            value = ScreenUtils.getScreenSize().y * 0.35;
        }

        return (int) value;
    }

    private static EyeProtectLayer instance;

    /**
     * Creates the singleton on first use; that first call may also show the layer, per the
     * setting.
     */
    public static EyeProtectLayer getInstance() {
        if (instance == null) {
            instance = new EyeProtectLayer();
        }
        return instance;
    }

    private void notifyFullScreenChanged() {
        // Listeners are called only when the result differs from the stored value; null entries
        // are skipped.
        boolean fullScreen = isAtOrigin();
        if (fullScreen == this.fullScreen) {  //状态没改变
            return;
        }
        this.fullScreen = fullScreen;
        for (FullScreenListener listener : fullScreenListeners) {
            if (listener != null) {
                listener.onFullScreenChanged(this.fullScreen);

            }
        }
    }

    private void notifyKeyboardChanged() {
        boolean shown = checkKeyboardShown();
        if (shown == this.keyboardShown) {
            return;
        }
        this.keyboardShown = shown;
        for (EyeProtectListener listener : eyeProtectListeners) {
            if (listener != null) {
                listener.onKeyboardChanged(this.keyboardShown);
            }

        }
    }

    private void initFromSettings() {
        // Read from the default DataSave with no fallback argument.
        boolean showEyeProtect = DataSave.getDefault().getBoolean("show_eye_protect_layer");
        if (showEyeProtect) {
            show();
        }
    }

    private void createView() {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Logger.logInfo("-----------------------"+left+", "+top+", "+right+", "+bottom + ", "+oldLeft+", "+oldTop+", "+oldRight+", "+oldBottom);
                notifyFullScreenChanged(); //通知全屏变化
                // Full-screen state is checked first, then the size jump, then keyboard
                // state. Each check reads the same new layout.
                checkLayoutDiff(bottom - top, oldBottom - oldTop);
                notifyKeyboardChanged();
            }
        });
    }

    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {
        if (layoutParams == null) {
            layoutParams = OverlayLayoutParams.createBase();
            OverlayLayoutParams.applyOverlayTypeCopy(layoutParams);
            // The flags make the window untouchable and unfocusable, so touches and key input pass
            // to what lies below.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // One pixel wide, with height -1 (MATCH_PARENT), so the view spans the window's full
            // height without covering content.
            layoutParams.width = 1;
            layoutParams.height = -1;
        }
        return layoutParams;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public int getLayerIndex() {
        return ELayerIndex.eye_protect_layer.ordinal();

    }

    @Override
    public FrameLayout getView() {
        return view;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }


    public void show() {
        if (view == null) {
            createView();
        }
        TopLayerService service = TopLayerService.getInstance();
        // Adds through addViewSorted, unlike the dialog layers, which use addView.
        service.addViewSorted(this);
    }

    public void addFullScreenListener(FullScreenListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !fullScreenListeners.contains(listener)) {
            fullScreenListeners.add(listener);
        }
    }

    public void removeEyeProtectListener(EyeProtectListener listener) {
        if (listener != null) {
            eyeProtectListeners.remove(listener);
        }
    }

    public void addEyeProtectListener(EyeProtectListener listener) {
        if (listener != null && !eyeProtectListeners.contains(listener)) {
            eyeProtectListeners.add(listener);
        }
    }

    public int getChangeAmount() {
        return changeAmount;
    }

    public interface FullScreenListener {
        void onFullScreenChanged(boolean fullScreen);
    }

    public interface EyeProtectListener {
        void onKeyboardChanged(boolean shown);
    }
}
