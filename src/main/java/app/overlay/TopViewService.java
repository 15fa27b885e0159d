/*
 * Keeps a set of overlay views attached to the window manager and can hide, restore, reorder and
 * remove them. Each ITopView whose view attaches goes into one of two lists: cancelable ones into
 * pinnedViews, others into views. Every attached View is also recorded in entries with its layout
 * params. hideAll removes the views but keeps entries so showAll can add them back, and
 * reorderViews re-attaches the non-cancelable views in layer-index order. windowManager is set in
 * onCreate, and onDestroy removes everything.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.selsavan.point.layer.ITopView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.util.OverlayLayoutParams;

public abstract class TopViewService extends ScreenshotService {
    /**
     * Assigned in onCreate; every attach, detach or update call depends on it being set first.
     */
    protected WindowManager windowManager;
    /**
     * Non-cancelable views, the only list reorderViews sorts.
     */
    private List<ITopView> views = new ArrayList<>();
    /**
     * Cancelable views; they are never re-sorted.
     */
    private List<ITopView> pinnedViews = new ArrayList<>();
    private List<LayerEntry> entries = new ArrayList<>();

    /**
     * Removal errors, such as for views already taken off by hideAll, are caught per view, so all
     * three lists are still cleared.
     */
    private void removeAll() {
        for (LayerEntry entry : entries) {
            if (entry == null) continue;
            try {
                if (entry.view != null) {
                    windowManager.removeView(entry.view);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        entries.clear();
        views.clear();
        pinnedViews.clear();
    }

    /**
     * Null views or params are never recorded, so later loops over entries can use entry.view
     * without a check. A view has one entry: one kept from hideAll is replaced.
     */
    private void recordEntry(View view, WindowManager.LayoutParams lp) {
        if (view == null || lp == null) return;
        forgetEntry(view);
        entries.add(new LayerEntry(view, lp));
    }

    // Detaches all views and re-attaches them sorted by layer index so the window order follows it.
    private void reorderViews() {
        for (ITopView topView : views) {
            if (topView == null)
                continue;
            // detachView also drops the view's entry; the attach below records it again.
            detachView(topView.getView());
        }

        Collections.sort(views, new Comparator<ITopView>() {
            @Override
            public int compare(ITopView o1, ITopView o2) {
                // Lower indices are attached first. Indices 3, 1, 2 become the attach order 1, 2,
                // 3, so index 3 is added last.
                return o1.getLayerIndex() - o2.getLayerIndex();
            }
        });

        for (ITopView topView : views) {
            if (topView == null)
                continue;
            attachView(topView.getView(), topView.getWindowLayoutParams());
        }

    }

    /**
     * Matches by identity and stops at the first hit, which is enough because recordEntry keeps
     * one entry per view.
     */
    private void forgetEntry(View view) {
        if (view == null) return;
        Iterator<LayerEntry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().view == view) {
                iterator.remove();
                break;
            }
        }
    }


    /**
     * A topView stays in its list unless its view was actually detached; one that is not attached
     * returns early and remains listed.
     */
    public void removeView(ITopView topView) {
        boolean result;
        if (topView == null)
            return;
        if (topView.isCancelable()) {
            result = detachView(topView.getView());
            if (!result) return;
            pinnedViews.remove(topView);
        } else {
            result = detachView(topView.getView());
            if (!result) return;
            views.remove(topView);
        }
    }

    /**
     * Returns false for a null view, a view with no parent, or a removal that threw; only a real
     * removal forgets the entry.
     */
    public boolean detachView(View view) {
        boolean success = false;
        try {
            if (view != null && view.getParent() != null) {
                windowManager.removeView(view);
                forgetEntry(view);
                success = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) this.getApplication().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeAll();
    }


    /**
     * Entries are kept on purpose so showAll can restore them. Views left without a parent here
     * can later be re-attached through attachView, which replaces their entry.
     */
    public void hideAll() {
        for (LayerEntry entry : entries) {

            try {
                windowManager.removeView(entry.view);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Re-adds each recorded view with its stored params after adjusting their overlay type. A view
     * that is still attached makes addView throw, which is caught so the loop continues.
     */
    public void showAll() {
        for (LayerEntry entry : entries) {

            try {
                OverlayLayoutParams.applyOverlayTypeOnly(entry.params);
                windowManager.addView(entry.view, entry.params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Always re-sorts, which detaches and re-attaches every non-cancelable view.
     */
    public void addViewSorted(ITopView topView) {

        addView(topView,true);

    }


    /**
     * The contains checks keep each topView in a list at most once. Sorting applies only to
     * non-cancelable views, and it runs even when this attach failed.
     */
    public void addView(ITopView topView, boolean needSort) {
        if (topView == null)
            return;

        if (topView.isCancelable()) {
            boolean result = attachView(topView.getView(),topView.getWindowLayoutParams());
            if (result && !pinnedViews.contains(topView)) {
                pinnedViews.add(topView);
            }
        } else {
            boolean result = attachView(topView.getView(),topView.getWindowLayoutParams());
            if (result && !views.contains(topView)) {
                views.add(topView);
            }

            if (needSort) {
                reorderViews();
            }
        }
    }


    /**
     * Attaches only a view with no parent and non-null params, and records it so hideAll and
     * showAll can manage it.
     */
    public boolean attachView(View view, WindowManager.LayoutParams lp) {
        try {
            if (view != null && lp!=null && view.getParent() == null) {
                windowManager.addView(view, lp);
                recordEntry(view, lp);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    public void updateView(ITopView view) {

        if (view == null)
            return;
        updateLayout(view.getView(),view.getWindowLayoutParams());
    }

    /**
     * Works only on a view that is attached; entries are not touched here.
     */
    public boolean updateLayout(View view, WindowManager.LayoutParams lp) {
        try {
            if (view != null && lp!=null && view.getParent() != null) {
                windowManager.updateViewLayout(view, lp);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Pairs a view with the layout params it was last added with, as showAll needs both.
     */
    private static class LayerEntry {
        View view;
        WindowManager.LayoutParams params;
        LayerEntry(View v, WindowManager.LayoutParams lp) {
            view = v;
            params = lp;
        }
    }



}
