/*
 * Base fragment that connects to a BaseActivity's ActionBarHelper and builds its view either
 * directly or inside a ContentViewController. Subclasses set rootView in onCreateContent;
 * onCreateView keeps it and returns the same view on later calls, after detaching it from its old
 * parent. When usesActivityContainer returns false, onCreate builds a controller with its main
 * container hidden, and the content is placed in the controller's header container. A Handler
 * created in the constructor sends posted messages to onMessageReceived.
 */
package com.evrarel.frame;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled from getActivity in onCreate unless already set; getContext and onResume use it with
     * no null check, so onCreate must run first.
     */
    public AppCompatActivity hostActivity = null;
    /**
     * Set only when the host is a BaseActivity; onResume and getLayoutInflater use it directly.
     */
    public BaseActivity baseActivity = null;
    public ContentViewController contentController = null;
    public View rootView = null;
    private ActionBarHelper actionBarHelper;
    /** Messages posted here reach onMessageReceived. */
    public Handler handler;

    public BaseFragment() {

        // Handler() binds to the looper of the thread that builds the fragment, so that thread
        // must have one.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                BaseFragment.this.onMessageReceived(msg.what, msg);
            }
        };
    }

    public View findViewInRoot(int id)
    {
        return rootView.findViewById(id);
    }

    /**
     * The argument is ignored; every call returns baseActivity.
     */
    public BaseActivity getBaseActivity(int type) {
        return baseActivity;
    }

    public Context getContext() {
        // Returns the application context, not the activity.
        return hostActivity.getApplicationContext();
    }

    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return getBaseActivity(0).getLayoutInflater();
    }

    /**
     * Must assign rootView; onCreateView reads the field, not a return value.
     */
    public abstract void onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void onMessageReceived(int msg, Message msgObj);

    public boolean usesActivityContainer() {
        return true;
    }

    public boolean wantsOptionsMenu() {
        return true;
    }

    public boolean usesAlternateContainer() {
        return true;
    }

    public void buildOptionsMenu(Menu menu, MenuInflater inflater) {
        if (actionBarHelper != null)
            actionBarHelper.configureMenu(hostActivity, menu);
    }

    public void onClick(View v)
    {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hostActivity == null) {
            hostActivity = (AppCompatActivity)getActivity();
        }
        if ((hostActivity instanceof BaseActivity)) {
            baseActivity = (BaseActivity) hostActivity;
            actionBarHelper = baseActivity.getActionBarHelper();
        }
        // Built once, with its main container hidden, and only when the fragment does not use the
        // activity container.
        if ((contentController == null) && (!usesActivityContainer())) {
            contentController = new ContentViewController(hostActivity, usesAlternateContainer());
            contentController.hideContent();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first leaves only the items that this fragment's buildOptionsMenu adds.
        if (menu != null) {
            menu.clear();
        }
        buildOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        boolean wants_menu = wantsOptionsMenu();
        setHasOptionsMenu(wants_menu);
        if (!usesActivityContainer()) {
            // The controller root is detached before it is returned again, since a view can have
            // only one parent.
            if ((contentController != null) && (contentController.getRootParent() != null)) {
                contentController.getRootParent().removeView(contentController.getRootView());
            }

            // Later calls reuse the content; only the first one inflates it and adds rootView to
            // the header container.
            if (rootView != null) {
                return contentController.getRootView();
            }
            onCreateContent(inflater, container, savedInstanceState);
            contentController.getHeaderContainer().addView(rootView);
            return contentController.getRootView();
        }

        // Detached before reuse for the same one-parent reason.
        if ((rootView != null) && (rootView.getParent() != null)) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

        if (rootView != null) {
            return this.rootView;
        }

        onCreateContent(inflater, container, savedInstanceState);

        return rootView;
    }

    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the options menu so this fragment's onCreateOptionsMenu runs for it.
        hostActivity.invalidateOptionsMenu();
        baseActivity.showShadow();
    }
}
