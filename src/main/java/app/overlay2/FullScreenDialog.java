/*
 * Builds a full-screen overlay whose root is a translucent mask with one centred box, and gives
 * subclasses two hooks to fill that box. Because the box already exists by the time a subclass
 * constructor runs, that constructor can call setContentSize and addContentView. Both of them need
 * a non-null box.
 */
package app.overlay2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.selsavan.point.layer.BaseTopLayer;

import app.util.OverlayLayoutParams;

/**
 * Overlay layer that covers the screen with a dim mask and holds its content in a box centred on
 * it. A click on the mask goes to the layer's click listener; the box keeps its own clicks.
 */
public abstract class FullScreenDialog extends BaseTopLayer {
    // Filled in createView, which runs inside the base constructor, so these have no initializers.
    private RelativeLayout maskView;
    private RelativeLayout contentView;

    @Override
    protected View createView(Context context) {
        maskView = new RelativeLayout(context);
        // Black at about 40% opacity.
        maskView.setBackgroundColor(0x66000000);

        contentView = new RelativeLayout(context);
        // Makes the box consume taps; without it a tap inside the box would fall through to the
        // mask and fire the layer's click listener.
        contentView.setClickable(true);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        maskView.addView(contentView, lp);
        return maskView;
    }

    public void setContentSize(int width, int height) {
        // Edits in place the params the box got in createView, so the CENTER_IN_PARENT rule
        // survives and only the size changes.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

    public void addContentView(View view) {
        // Each added view is stretched to the box; several added views stack on top of one
        // another.
        contentView.addView(view, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {
        // Starts from the shared overlay params and pins the window to the top-left corner at full
        // width and height, so the mask covers the whole screen.
        WindowManager.LayoutParams lp = OverlayLayoutParams.createFloatingOverlay();
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        return lp;
    }
}
