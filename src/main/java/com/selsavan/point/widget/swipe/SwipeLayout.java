package com.selsavan.point.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 滑动item
 */
public class SwipeLayout extends RelativeLayout {

    /**
     * 前景view
     */
    public View frontView;
    /**
     * 后面view，隐藏在前景View后面
     */
    public View backView;
    /**
     * 后面View的宽度
     */
    public int backWidth;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index, so the back view must be declared first and the front view
        // second; a missing child gives null and is skipped in onLayout.
        backView = getChildAt(0);
        frontView = getChildAt(1);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This runs after the parent layout so the positions below override it. Children take
        // the layout's own coordinates: a width of 1080 and a back width of 200 put the back view
        // at 880..1080.
        super.onLayout(changed, l, t, r, b);
        if (backView != null) {
            // 后面View的宽度
            backWidth = backView.getMeasuredWidth();
            int backViewHeight = backView.getHeight();
            // 摆放至右侧
            backView.layout(r - l - backWidth, 0, r - l, backViewHeight);
        }

        if (frontView != null) {
            int frontHeight = frontView.getMeasuredHeight();
            // 前面View的显示区域
            frontView.layout(0, 0, r - l, frontHeight);
        }
    }
}
