/*
 * A FrameLayout meant to float as a system overlay window. A caller gives it one content view,
 * which is centered inside it. The caller positions the frame with WindowManager params through
 * setPosition. Those params apply to the live window once the view is attached, and are otherwise
 * stored until it is added.
 */
package com.selsavan.point.layer.expand;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evrarel.touchmaster.R;

public class FloatingActionButton extends FrameLayout {

    /**
     * Uses setBackground on API 16 and above and falls back to setBackgroundDrawable on older
     * releases.
     */
    private void setBackgroundResource(Drawable drawable) {
        if(Build.VERSION.SDK_INT >= 16)
            setBackground(drawable);
        else
            setBackgroundDrawable(drawable);
    }

    protected FloatingActionButton(Context context) {
        super(context);
    }

    public WindowManager getWindowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void setContentView(View contentView, LayoutParams layoutParams) {
        if (layoutParams == null) {
            // Without caller params, the content wraps its size, is centered, and gets the same
            // margin from the dimension resource on all four sides.
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            int margin = getResources().getDimensionPixelSize(R.dimen.action_button_content_margin);
            layoutParams.setMargins(margin, margin, margin, margin);
        } else {
            // Caller params keep their own size and margins, but their gravity is always forced to
            // center.
            layoutParams.gravity = Gravity.CENTER;
        }
        // A non-clickable child does not consume taps, so touches fall through to this frame.
        contentView.setClickable(false);
        addView(contentView, layoutParams);
    }

    public void setPosition(WindowManager.LayoutParams layoutParams) {
        try {
            // Having a parent means the view is already in a window, so the window manager must
            // relayout it; before that, setLayoutParams just records the params for when it is
            // added.
            if(getParent() != null) {
                getWindowManager().updateViewLayout(this, layoutParams);
            } else {
                setLayoutParams(layoutParams);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("layoutParams must be an instance of WindowManager.LayoutParams, since this FAB is a systemOverlay");
        }
    }

}
