/*
 * Keeps the tab row in step with a ViewPager. Taps reach the pager through each title's index tag.
 * Page callbacks store a position and an offset, and dispatchDraw paints the bar from those two
 * fields after the titles. setViewPager must run once the pager has its adapter, because the
 * titles are built from it only then.
 */
package com.evrarel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrarel.touchmaster.R;

import app.util.TouchFeedback;

/**
 * A row of page titles over a ViewPager. A tap on a title shows that page; the current title is
 * highlighted and a bar under it follows the pages as they scroll. The owner adds this view to
 * the pager's page-change listeners.
 */
public class ViewPagerTabs extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Index of the page whose title the bar starts from; positionOffset, from 0 up to 1, moves the
     * bar towards the next title.
     */
    private int position;
    private float positionOffset;
    private Paint indicatorPaint = new Paint();
    private int indicatorHeight;

    public ViewPagerTabs(Context context) {
        super(context);
        init();
    }

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // dispatchDraw paints the bar, so this layout must draw.
        setWillNotDraw(false);
        indicatorPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_tab_indicator));
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.tab_indicator_height);
    }

    /**
     * Makes one equal-width title per page of the pager's adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The old titles are removed first, so calling this again rebuilds the row rather than
        // appending.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setTag(i);
            tab.setOnClickListener(this);
            TouchFeedback.styleTab(tab);
            // Width 0 with weight 1 splits the row equally among the titles.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }

        // Colours the titles for the pager's current page right away rather than waiting for the
        // first page change.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onClick(View view) {
        if (viewPager != null && view.getTag() instanceof Integer) {
            // Taps before a pager is set, and tags that are not Integers, are ignored.
            viewPager.setCurrentItem((Integer) view.getTag());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        // The offset is reset so the bar snaps under the selected title until the next scroll
        // event.
        this.positionOffset = 0;
        int selectedColor = ContextCompat.getColor(getContext(), R.color.color_tab_text_selected);
        int normalColor = ContextCompat.getColor(getContext(), R.color.color_tab_text_normal);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to TextView, so only the titles added by setViewPager may live
            // in this row.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? selectedColor : normalColor);
        }

        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Covers an empty row and a current page that has no title.
        if (position < 0 || position >= getChildCount()) {
            return;
        }

        // While a page scrolls, the bar sits between its title and the next one.
        View tab = getChildAt(position);
        // Example: titles 360 px wide, position 1 and offset 0.25 give left 360 + 90 = 450, so the
        // bar spans 450 to 810.
        float left = tab.getLeft() + positionOffset * tab.getWidth();
        canvas.drawRect(left, getHeight() - indicatorHeight, left + tab.getWidth(), getHeight(), indicatorPaint);
    }
}
