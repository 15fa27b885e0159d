package ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.widget.RoundShowLayout;
import com.evrarel.touchmaster.R;

import app.util.ScreenUtils;
import app.util.ThemeResources;
import app.util.ViewFinder;

/**
 * The home panel that DialogLayer shows: the top bar over a pager with three pages, in tab order
 * quick functions, quick apps and notifications. The box inside the full-screen root is laid out
 * on ScreenUtils.getLayoutRect.
 */
public class HomeDialog extends BaseDialogView implements ViewPager.OnPageChangeListener {
    /**
     * Keep these fields without initializers. initView assigns them from the superclass
     * constructor, and an initializer would reset them afterwards.
     */
    private LinearLayout rootLayout;
    private RoundShowLayout containerLayout;
    private LinearLayout innerLayout;
    private TopBarView topBar;
    private PagerView viewPager;
    private QuickFuncDialog funcPage;
    private QuickAppDialog appPage;
    private NotificationPermissionDialog messagePage;
    private BaseDialogView[] pages;
    private int currentPage;
    private int lastPage;
    private boolean pagesActive;
    private boolean pickerShown;

    public HomeDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_home;
    }

    @Override
    protected void initView(View rootView) {
        rootLayout = (LinearLayout) ViewFinder.findChildView(rootView, R.id.dialog_root);
        containerLayout = (RoundShowLayout) ViewFinder.findChildView(rootView, R.id.dialog_container);
        innerLayout = (LinearLayout) ViewFinder.findChildView(rootView, R.id.dialog_container_inner);

        topBar = new TopBarView();
        topBar.setListener(this);
        innerLayout.addView(topBar.getView(), 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        funcPage = new QuickFuncDialog(context);
        appPage = new QuickAppDialog(context);
        messagePage = new NotificationPermissionDialog(context);
        pages = new BaseDialogView[]{funcPage, appPage, messagePage};

        viewPager = new PagerView(context);
        // All three pages stay built, so the picker and the notification list keep their state.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        viewPager.setAdapter(new PagesAdapter());
        viewPager.addOnPageChangeListener(this);
        innerLayout.addView(viewPager, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        ThemeResources.setViewBackground(innerLayout, R.drawable.bg_dialog_root);
    }

    /**
     * Only the page on screen is visible to the user, and only while the panel is active.
     */
    private void dispatchUserVisible() {
        for (int i = 0; i < pages.length; i++) {
            pages[i].setUserVisible(pagesActive && i == currentPage);
        }
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        rootLayout.setOnTouchListener(listener);
    }

    public void setOnKeyListener(View.OnKeyListener listener) {
        rootLayout.setOnKeyListener(listener);
    }

    /**
     * x and y are screen coordinates.
     */
    public boolean isTouchInside(int x, int y) {
        return ViewFinder.isPointInView(containerLayout, x, y);
    }

    /**
     * A tap outside the panel first ends the current page's edit mode; true means it did, and the
     * panel stays.
     */
    public boolean onOutsideTouch() {
        if (currentPage == 0) {
            return funcPage.dismissEditMode2();
        } else if (currentPage == 1) {
            return appPage.onBackKeyPressed();
        }
        return false;
    }

    /**
     * Back first ends the current page's edit mode; true means it did, and the panel stays.
     */
    public boolean onBackPressed() {
        if (currentPage == 0) {
            return funcPage.dismissEditMode();
        } else if (currentPage == 1) {
            return appPage.onBackPressed();
        }
        return false;
    }

    public void setPagesActive(boolean active) {
        pagesActive = active;
        dispatchUserVisible();
    }

    /**
     * Sizes and places the box on the layout rect of the current orientation. The margins are
     * where DialogLayer's show animation ends.
     */
    public void refreshLayout() {
        Rect layoutRect = ScreenUtils.getLayoutRect();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
        params.width = layoutRect.width();
        params.height = layoutRect.height();
        params.leftMargin = layoutRect.left;
        params.topMargin = layoutRect.top;
        containerLayout.setLayoutParams(params);
    }

    /**
     * Runs each time the panel is about to show: the pages refresh what they display.
     */
    public void onShow() {
        for (BaseDialogView page : pages) {
            page.onShow();
        }
    }

    /**
     * Re-themes the bar, the box and the pages after a theme change.
     */
    public void applyBackgrounds() {
        topBar.applyTheme();
        ThemeResources.setViewBackground(innerLayout, R.drawable.bg_dialog_root);
        for (BaseDialogView page : pages) {
            page.onHidden();
        }
    }

    /**
     * Moves the box out of the picker's way while the picker is open, and back when it closes.
     * In portrait the box rises under the status bar and the window is cut to getTopOffset, the
     * picker's top; in landscape it moves to the left edge, the picker being on the right.
     */
    public void animateToggle(int orientation, boolean shown) {
        if (shown == pickerShown) {
            return;
        }
        pickerShown = shown;

        final boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        Rect layoutRect = ScreenUtils.getLayoutRect();
        float target = 0;
        if (shown) {
            target = landscape ? -layoutRect.left : ScreenUtils.getStatusBarHeight() - layoutRect.top;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(containerLayout,
                landscape ? "translationX" : "translationY", target).setDuration(DialogLayer.animDuration);
        if (!landscape) {
            if (shown) {
                // The window is cut only once the box is up, so the box is never clipped on the way.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (pickerShown) {
                            DialogLayer.getInstance().updateLayout(true);
                        }
                    }
                });
            } else {
                DialogLayer.getInstance().updateLayout(false);
            }
        }
        animator.start();
    }

    /**
     * Height of the panel's window while the picker is open in portrait.
     */
    public int getTopOffset() {
        return ScreenUtils.getStatusBarHeight() + ScreenUtils.getLayoutRect().height();
    }

    /**
     * The stored notifications changed: the notification page reloads them.
     */
    public void refreshCustomPages() {
        messagePage.onRelease();
    }

    /**
     * A configuration change while hidden: labels follow the locale, the pages redraw.
     */
    public void onHidden() {
        topBar.updateLabels();
        for (BaseDialogView page : pages) {
            page.onHidden();
        }
    }

    /**
     * Returns to the page shown before the current one.
     */
    public void previousPage() {
        scrollToPage(lastPage);
    }

    public void reloadChildPages() {
        for (BaseDialogView page : pages) {
            page.onRelease();
        }
    }

    /**
     * While the picker is open the pages cannot be swiped.
     */
    public void setScrollEnabled(boolean enabled) {
        viewPager.scrollEnabled = enabled;
    }

    public void scrollToPage(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        lastPage = currentPage;
        currentPage = position;
        topBar.selectTab(position);
        dispatchUserVisible();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages[position].getRootView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * ViewPager whose swiping can be switched off; tabs still change pages.
     */
    private static class PagerView extends ViewPager {
        boolean scrollEnabled = true;

        PagerView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return scrollEnabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scrollEnabled && super.onTouchEvent(ev);
        }
    }
}
