/*
 * Every public method funnels into addFeedback and differs only in the borderless flag: the two
 * ImageView methods pass true, all the others false. addFeedback resolves the theme drawable from
 * the view's own context and stacks it over whatever background the view has at that moment.
 */
package app.util;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Touch feedback for clickable views: the theme's pressed/ripple drawable is laid over the view's
 * own background, so the view keeps its look and shows a press. Rows, items and texts get the
 * bounded drawable; icon buttons get the borderless one (bounded below API 21). The view's
 * clickable state is left alone: a child row that is not clickable shows its parent's press.
 */
public class TouchFeedback {

    /** Rows of a settings screen. */
    public static void checkView(View view) {
        addFeedback(view, false);
    }

    public static void setTouchEffect(View view) {
        addFeedback(view, false);
    }

    public static void setImageTouchEffect(ImageView view) {
        addFeedback(view, true);
    }

    public static void applyRipple(View view) {
        addFeedback(view, false);
    }

    public static void applyItemStyle(View view) {
        addFeedback(view, false);
    }

    public static void applyPressEffect(View view) {
        addFeedback(view, false);
    }

    public static void applyStyle(View view) {
        addFeedback(view, false);
    }

    public static void setupItemView(View view) {
        addFeedback(view, false);
    }

    public static void setupMoreItemView(View view) {
        addFeedback(view, false);
    }

    public static void setupView(View view) {
        addFeedback(view, false);
    }

    public static void styleButton(ImageView view) {
        addFeedback(view, true);
    }

    public static void styleTab(TextView view) {
        addFeedback(view, false);
    }

    private static void addFeedback(View view, boolean borderless) {
        if (view == null) return;
        // The borderless attribute exists only from API 21, so older devices fall back to the
        // bounded one.
        int attr = borderless && Build.VERSION.SDK_INT >= 21
                ? android.R.attr.selectableItemBackgroundBorderless
                : android.R.attr.selectableItemBackground;
        // Resolved against the view's context, so the drawable follows that context's theme; the
        // TypedArray is recycled as soon as the drawable is read.
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{attr});
        Drawable feedback = a.getDrawable(0);
        a.recycle();
        // A theme that yields no drawable leaves the background as it was.
        if (feedback == null) return;

        // The current background is wrapped, not replaced; calling this twice on one view wraps
        // again and adds a second feedback layer.
        Drawable background = view.getBackground();
        if (background == null) {
            view.setBackgroundDrawable(feedback);
        } else {
            // The feedback draws over the existing background.
            view.setBackgroundDrawable(new LayerDrawable(new Drawable[]{background, feedback}));
        }
    }
}
