/*
 * Holds a search-mode flag for one BaseActivity and an empty hook for building the menu.
 */
package com.evrarel.frame;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Action bar state of a BaseActivity: the search mode that back and home leave first, and the
 * menu that BaseFragment builds. The screens on this base have no search and no menu items.
 */
public class ActionBarHelper {
    private final BaseActivity activity;
    /**
     * Starts false and is written only by clearSearch.
     */
    private boolean searchMode = false;

    public ActionBarHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public boolean isInSearchMode() {
        return searchMode;
    }

    public void clearSearch() {
        searchMode = false;
        // Invalidating makes the activity rebuild its options menu, so the menu follows the end of
        // search mode.
        activity.invalidateOptionsMenu();
    }

    /**
     * The menu was cleared by the fragment; no items are added.
     */
    public void configureMenu(AppCompatActivity activity, Menu menu) {
    }
}
