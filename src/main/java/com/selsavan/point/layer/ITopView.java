/*
 * Contract for overlays placed by TopLayerService: each supplies its view, window params, a cancel
 * flag and a stacking index from ELayerIndex.
 */
package com.selsavan.point.layer;

import android.view.View;
import android.view.WindowManager;

public interface ITopView {
    /**
     * Layers return ordinal(), so reordering these constants changes each layer's index.
     */
    enum ELayerIndex {
        eye_protect_layer, // 护眼
        main_dialog,       //主窗口
        common_dialog,     //公共弹出窗,提醒窗
        expand_view,       //小圆点展开后的
        small_circle,      //小圆点
        guide_dialog,

    }

    int getLayerIndex();

    boolean isCancelable();

    View getView();

    WindowManager.LayoutParams getWindowLayoutParams();
}
