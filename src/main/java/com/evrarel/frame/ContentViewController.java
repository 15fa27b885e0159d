/*
 * Inflates a root layout that holds a header container and a main container, and acts as click,
 * text and menu listener for fragment screens. The constructor picks the alternate or the standard
 * main container once; setMainVisible then shows it or removes it from layout. Text reaches a
 * TextChangeListener only after each edit and only while notifyText is true, and menu clicks go to
 * BaseActivity hooks by item id.
 */
package com.evrarel.frame;

import resources.ResourceIds;
import resources.LayoutResources;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class ContentViewController implements View.OnClickListener, TextWatcher, MenuItem.OnMenuItemClickListener {
    private LayoutInflater inflater = null;
    private Activity hostActivity = null;
    private View rootView = null;
    private ViewGroup headerContainer = null;
    private ViewGroup mainContainer = null;
    private TextChangeListener textListener = null;
    private boolean notifyText = false;

    public ContentViewController(Activity host, boolean useAlternateRoot) {
        hostActivity = host;
        inflater = LayoutInflater.from(host);

        // Inflated with no parent; BaseFragment attaches it by returning getRootView from
        // onCreateView.
        rootView = inflater.inflate(LayoutResources.controllerRoot, null);
        initContainers(useAlternateRoot);
    }

    private void initContainers(boolean useAlternateRoot) {
        headerContainer = (ViewGroup) findViewInRoot(ResourceIds.headerContainer);
        // The flag decides which container id becomes mainContainer; the other container is left
        // as it is.
        mainContainer = (ViewGroup) findViewInRoot(useAlternateRoot ? ResourceIds.alternateContainer : ResourceIds.mainContainer);
    }

    public View findViewInRoot(int id) {
        if (rootView == null) {
            return null;
        } else {
            return rootView.findViewById(id);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both checks must pass; the full current text is sent as a String after each change.
        if ((notifyText) && (textListener != null)) {
            textListener.onQueryChanged(s.toString());
        }
    }

    public ViewGroup getHeaderContainer() {
        return headerContainer;
    }

    /**
     * Null when the root is not attached; BaseFragment uses this to detach the root before
     * returning it again.
     */
    public ViewGroup getRootParent() {
        if (rootView != null) {
            return (ViewGroup) rootView.getParent();
        } else {
            return null;
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void hideContent() {
        setMainVisible(false);
    }

    public void setMainVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden container takes no space.
        mainContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views that are not shown on screen are ignored.
        if (!v.isShown()) {
            return;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        // Every item is reported as handled, whether or not the host is a BaseActivity or the id
        // matches.
        if ((hostActivity instanceof BaseActivity)) {
            int id = menuItem.getItemId();

            // Ids map to BaseActivity hooks: settings, feedback, system bar setup and the about
            // dialog.
            if (id == ResourceIds.menuSettings) {
                ((BaseActivity)hostActivity).onSettingsClick();
            } else if (id == ResourceIds.menuFeedback) {
                ((BaseActivity)hostActivity).onFeedbackClick();
            } else if (id == ResourceIds.menuSystemBar) {
                ((BaseActivity)hostActivity).setupSystemBar();
            } else if (id == ResourceIds.menuAbout) {
                ((BaseActivity)hostActivity).showAboutDialog();
            }
            return true;
        }
        return true;
    }

    public abstract interface TextChangeListener {
        public abstract void onQueryChanged(String query);
    }
}
