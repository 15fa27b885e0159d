/*
 * Shows a two-page pager of theme lists, "newest" and "installed", and feeds both pages from one
 * theme request. onCreate registers a broadcast receiver first. It then inflates the layout and
 * builds the pager and tabs. Last, it asks ThemeListLoader for themes, passing itself through a
 * WeakReference, so the loader holds no strong reference to the activity. Loaded themes reach both
 * fragments through onThemesLoaded. A THEME_LIST_UPDATE broadcast makes each fragment refresh, and
 * a request_theme_list broadcast repeats the load. The receiver is unregistered in onDestroy.
 */
package com.selsavan.point.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.activity.BaseToolbarActivity;
import app.media.ThemeListLoader;
import app.util.TouchFeedback;
import app.util.ViewFinder;

import fragment.InstalledThemeFragment;
import fragment.NewestThemeFragment;
import fragment.ThemeListFragment;

import com.selsavan.point.model.ThemeInfo;
import com.evrarel.touchmaster.R;
import com.evrarel.widget.ViewPagerTabs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ThemeListActivity extends BaseToolbarActivity implements View.OnClickListener, ThemeListLoader.ThemeListener {

    private View backButton;
    /**
     * Created when registering in onCreate and unregistered in onDestroy; the same instance must
     * be passed to both calls for the unregister to match.
     */
    private ThemeUpdateReceiver themeReceiver;

    /**
     * The same list instance the pager adapter holds and the receiver walks; index 0 is the newest
     * page and 1 the installed page, in step with fragmentTitles.
     */
    private List<ThemeListFragment> fragments;
    private NewestThemeFragment newestFragment;
    private InstalledThemeFragment installedFragment;
    private ViewPager viewPager;
    private ViewPagerTabs viewPagerTabs;

    /**
     * Must run after setupViewPager, because it binds the tabs to viewPager, which is null before
     * that; adding the tabs as a page-change listener keeps the indicator in step with swipes.
     */
    private void setupTabs() {
        viewPagerTabs = ViewFinder.findActivityView(this, R.id.view_pager_tabs);
        viewPagerTabs.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(viewPagerTabs);
    }

    private void setupViewPager() {
        viewPager = ViewFinder.findActivityView(this, R.id.view_pager);
        fragments = new ArrayList<>();
        newestFragment = new NewestThemeFragment();
        fragments.add(newestFragment);
        installedFragment = new InstalledThemeFragment();
        fragments.add(installedFragment);

        // Titles are matched to fragments by index, so their order must follow the fragments list.
        List<String> fragmentTitles = new ArrayList<>();
        fragmentTitles.add(getString(R.string.str_newest));
        fragmentTitles.add(getString(R.string.str_installed));

        // The adapter receives the fragment list itself, not a copy, so its getCount reflects this
        // list.
        viewPager.setAdapter(new ThemePagerAdapter(this, this.getSupportFragmentManager(), fragments, fragmentTitles));
    }

    private void initViews() {
        backButton = ViewFinder.findActivityView(this, R.id.iv_back);
        backButton.setOnClickListener(this);
        TouchFeedback.applyRipple(backButton);

        setupViewPager();
        setupTabs();
    }

    /**
     * Any exception is caught and printed, so an unregister for a receiver that never got
     * registered does not crash onDestroy.
     */
    private void toggleThemeReceiver(boolean register) {
        try {
            if (register) {
                themeReceiver = new ThemeUpdateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.evrarel.touchmaster.action.THEME_LIST_UPDATE");
                filter.addAction("request_theme_list");
                this.registerReceiver(themeReceiver, filter);
            } else {
                this.unregisterReceiver(themeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestThemeList() {
        // The result comes back through onThemesLoaded on this activity.
        ThemeListLoader.getInstance().requestThemes(true, new WeakReference<ThemeListLoader.ThemeListener>(this));
    }

    @Override
    public void onThemesLoaded(List<ThemeInfo> themeList) {
        // Both fragments receive the same list object; each null check skips a page that has not
        // been created.
        if (newestFragment != null) {
            newestFragment.onThemesLoaded(themeList);
        }

        if (installedFragment != null) {
            installedFragment.onThemesLoaded(themeList);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view fall through.
        switch (v.getId()) {
            case R.id.iv_back: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the views exist; it reads fragments, which
        // setupViewPager fills later in this same onCreate.
        toggleThemeReceiver(true);
        setContentView(R.layout.activity_change_theme);
        initViews();
        initToolbarTitle(R.string.change_theme);
        requestThemeList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toggleThemeReceiver(false);
    }

    private class ThemePagerAdapter extends FragmentPagerAdapter {

        List<ThemeListFragment> fragments = null;
        List<String> titles;

        public ThemePagerAdapter(Context context, FragmentManager fm, List<ThemeListFragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, else its size; with the two fragments set up in
            // this activity, 2.
            return fragments != null && fragments.size() > 0 ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment at that index; no new instance is made.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to the superclass title when titles is null or has no entry for the
            // position, e.g. position 2 with two titles.
            if (titles != null && titles.size() > position) {
                return titles.get(position);
            } else {
                return super.getPageTitle(position);
            }
        }

    }

    /**
     * 接收器
     */
    private class ThemeUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For a THEME_LIST_UPDATE, onRefresh is called on each fragment whose type is one of
            // the two checked; fragments of any other ThemeListFragment type are skipped.
            if ("com.evrarel.touchmaster.action.THEME_LIST_UPDATE".equals(action)) {
                for (ThemeListFragment fragment : fragments) {
                    if (fragment instanceof NewestThemeFragment) {
                        ((NewestThemeFragment) fragment).onRefresh();
                    }
                    if (fragment instanceof InstalledThemeFragment) {
                        ((InstalledThemeFragment) fragment).onRefresh();
                    }
                }

            }

            // An intent carries one action, so at most one of the two branches runs.
            if ("request_theme_list".equals(action)) {
                requestThemeList();
            }

        }
    }


}
