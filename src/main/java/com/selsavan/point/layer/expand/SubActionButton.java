package com.selsavan.point.layer.expand;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evrarel.touchmaster.R;

/**
 * One button of the ring menu: a frame of fixed size with its content view centred inside.
 */
public class SubActionButton extends FrameLayout {

    public SubActionButton(Context context, LayoutParams layoutParams, View contentView, LayoutParams contentParams) {
        super(context);
        setLayoutParams(layoutParams);
        if (contentView != null) {
            setContentView(contentView, contentParams);
        }
        setClickable(true);
    }

    /**
     * With null params the content wraps and gets the button content margin on all four sides;
     * given params are copied, so one set can serve several buttons, and centred.
     */
    public void setContentView(View contentView, LayoutParams layoutParams) {
        LayoutParams params;
        if (layoutParams == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            int margin = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin);
            params.setMargins(margin, margin, margin, margin);
        } else {
            params = new LayoutParams(layoutParams);
            params.gravity = Gravity.CENTER;
        }
        // The content does not take clicks, so taps go to the button itself.
        contentView.setClickable(false);
        addView(contentView, params);
    }

    public static class SubActionButtonBuilder {
        private Context context;
        private LayoutParams layoutParams;
        private View contentView;
        private LayoutParams contentParams;

        public SubActionButtonBuilder(Context context) {
            this.context = context;
            int size = context.getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
            this.layoutParams = new LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        }

        public SubActionButtonBuilder setLayoutParams(LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public SubActionButtonBuilder setContentView(View contentView, LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        /**
         * Each call makes a new button with its own copy of the button params.
         */
        public SubActionButton build() {
            return new SubActionButton(context, new LayoutParams(layoutParams), contentView, contentParams);
        }
    }
}
