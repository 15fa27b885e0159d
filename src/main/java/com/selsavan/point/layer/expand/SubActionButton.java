/*
 * Wraps a content view in a clickable FrameLayout. The builder collects the context, the button
 * params and the content. Each build copies the button params, and the constructor then copies the
 * content params and centres the content.
 */
package com.selsavan.point.layer.expand;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One button of the ring menu: a frame of fixed size with its content view centred inside.
 */
public class SubActionButton extends FrameLayout {

    /**
     * The content params are copied, so one set can serve several buttons, and centred.
     */
    public SubActionButton(Context context, LayoutParams layoutParams, View contentView, LayoutParams contentParams) {
        super(context);
        setLayoutParams(layoutParams);
        // Copying means the gravity change does not alter the caller's params object.
        LayoutParams params = new LayoutParams(contentParams);
        params.gravity = Gravity.CENTER;
        // The content does not take clicks, so taps go to the button itself.
        contentView.setClickable(false);
        addView(contentView, params);
        setClickable(true);
    }

    public static class SubActionButtonBuilder {
        private Context context;
        private LayoutParams layoutParams;
        private View contentView;
        private LayoutParams contentParams;

        public SubActionButtonBuilder(Context context) {
            this.context = context;
        }

        public SubActionButtonBuilder setLayoutParams(LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        /**
         * A view can have only one parent, so each build needs its own content view; a view
         * already added to a button would make addView fail.
         */
        public SubActionButtonBuilder setContentView(View contentView, LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        /**
         * Each call makes a new button with its own copy of the button params.
         */
        public SubActionButton build() {
            // setLayoutParams must be called before build, since the copy reads the stored params.
            return new SubActionButton(context, new LayoutParams(layoutParams), contentView, contentParams);
        }
    }
}
