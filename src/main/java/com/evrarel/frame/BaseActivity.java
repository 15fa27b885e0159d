/*
 * Base activity that sets up a toolbar, an optional navigation drawer and a fragment container for
 * each screen built on it. onCreate passes createContentView to setContentView, and each
 * setContentView overload then runs initToolbar, which finds the toolbar, banner, shadow and
 * drawer by id and builds a DrawerToggle. Key and back events go first to an optional
 * KeyEventHandler, then to search clearing, drawer closing or the framework default. The
 * DrawerToggle sends drawer open and close events to the handle methods, which pass them to an
 * optional DrawerStateListener. Subclasses change behavior by overriding hooks such as
 * isAdEnabled, hasDrawer and shouldHideBanner.
 */
package com.evrarel.frame;

import resources.ResourceIds;
import resources.LayoutResources;
import resources.StringResources;
import resources.DrawableResources;
import common.AppConstants;
import common.AppUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileOutputStream;

import app.image.ImageStreamFetcher;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set by initToolbar from the current layout, and null when that layout has no toolbar view.
     */
    public Toolbar toolbar;
    /**
     * Created only when the layout has a drawer and hasDrawer returns true; otherwise it stays
     * null, so setToolbarTitle checks it first.
     */
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Looked up again on every setContentView call; null when the layout has no drawer.
     */
    public DrawerLayout drawerLayout;
    /**
     * Created in onCreate right after the content view is set, so it is still null while
     * initToolbar runs for that first view.
     */
    private ActionBarHelper actionBarHelper;
    /**
     * Receives drawer open and close events through the handle methods; while it is null those
     * methods return false.
     */
    private DrawerStateListener drawerListener = null;
    /**
     * Gets the first chance at each key event and back press; while it is null the activity's own
     * handling applies.
     */
    private KeyEventHandler keyListener = null;

    /**
     * Writes the bitmap as a PNG to one fixed file under AppConstants.storageDir, creating missing
     * parent directories, and returns its absolute path, or null if any step throws. The same file
     * name is reused, so each call overwrites the last image. PNG is lossless, so the quality
     * value 80 does not change the output.
     */
    public static String saveBitmapToFile(Bitmap bitmap, boolean recycle) {
        FileOutputStream stream = null;
        File file = new File(AppConstants.storageDir, "share_image.png");
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
            stream.flush();
        }  catch (Exception e) {
            // Clearing file makes the method return null below, which is the caller's only sign of
            // failure.
            file = null;
        } finally {
            // The stream is closed even after a failed write; an error while closing does not
            // change the result.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ee) {}
            }

            // Recycling runs whether or not the write succeeded, so with recycle true the caller
            // must not use the bitmap afterwards.
            if (recycle) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        if (file == null) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Target of the system bar menu item in ContentViewController; the work is done by AppUtils
     * with this activity.
     */
    public void setupSystemBar() {
        AppUtils.setupSystemBar(this);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data)
    {
        super.onActivityResult(request, response, data);
    }

    @Override
    public void onBackPressed() {
        // A handler that returns true from consumeBackPress takes the whole back press, so the
        // drawer check and the default back action are skipped.
        if ((keyListener != null) && (keyListener.consumeBackPress())) {
            return;
        }

        // Only the left drawer is checked. When it is open, closeDrawers closes every drawer;
        // otherwise the default back action runs even if a right drawer is open.
        if ((drawerLayout != null) && (drawerLayout.isDrawerOpen(Gravity.LEFT))) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * With isAdEnabled true the exit goes to AppUtils.handleBack, otherwise the activity finishes.
     * The base isAdEnabled returns false, so only a subclass override reaches the first path.
     */
    public void onBackNavigate() {
        if (isAdEnabled()){
            AppUtils.handleBack(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // This goes to the View overload below, so initToolbar runs before actionBarHelper is
        // created on the next line.
        setContentView(createContentView());
        actionBarHelper = new ActionBarHelper(this);
        // Both hooks must return true; with the base isAdEnabled returning false this is skipped
        // unless a subclass overrides it.
        if((isAdEnabled()) && (isStatusBarEnabled())) {
            AppUtils.setupStatusBar(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // If the handler returns true, all handling below is skipped, including for the back and
        // menu keys.
        if ((keyListener != null) && (keyListener.onKeyDown(keyCode, event))) {
            return true;
        }

        // The first press of the search key is swallowed; repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (event.getRepeatCount() == 0) {
                return true;
            }
        }

        // The first press of back leaves search mode if active, otherwise goes to onBackPressed.
        // Repeats fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                if (getActionBarHelper().isInSearchMode()) {
                    getActionBarHelper().clearSearch();
                } else {
                    onBackPressed();
                }
                return true;
            }
        }
        // Every menu key down that reaches this line is consumed, so the framework never receives
        // it.
        if (keyCode == KeyEvent.KEYCODE_MENU) return true;

        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        // Long presses go to the handler first; no key gets special handling here.
        if ((keyListener != null) && (keyListener.onKeyLongPress(keyCode, event))) {
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        // Multiple-key events go to the handler first, then to the framework.
        if ((keyListener != null) && (keyListener.onKeyMultiple(keyCode, repeatCount, event))) {
            return true;
        }

        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Unless the handler takes the key up event, the framework default runs, the menu key
        // included.
        if ((keyListener != null) && (keyListener.onKeyUp(keyCode, event))) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            event.getRepeatCount();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // The home button first leaves search mode. Otherwise it switches drawers: it closes the
        // left drawer if open, else closes the right drawer if open, else opens the left one. With
        // no drawer layout it finishes the activity.
        if (menuItem.getItemId() == android.R.id.home) {
            if (actionBarHelper.isInSearchMode()) {
                actionBarHelper.clearSearch();
                return true;
            }
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {

                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                return true;
            }
            // finish does not return early, so the item still goes to super below.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shadow is made visible on each resume, not only when the toolbar is first set up.
        showShadow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Each drawer hook passes the event to the DrawerStateListener and returns its answer, or
     * false with no listener; DrawerToggle calls these and ignores the result.
     */
    public boolean handleRightDrawerClosed() {
        if (drawerListener != null) {
            return drawerListener.onRightDrawerClosed();
        }

        return false;
    }

    public boolean handleRightDrawerOpened() {
        if (drawerListener != null) {
            return drawerListener.onRightDrawerOpened();
        }

        return false;
    }

    public boolean handleLeftDrawerClosed() {
        if (drawerListener != null) {
            return drawerListener.onLeftDrawerClosed();
        }

        return false;
    }

    public boolean handleLeftDrawerOpened() {
        if (drawerListener != null) {
            return drawerListener.onLeftDrawerOpened();
        }

        return false;
    }

    /**
     * Empty targets for the settings and feedback menu items in ContentViewController, for
     * subclasses to override.
     */
    public void onSettingsClick() {}

    public void onFeedbackClick() {}

    public void replaceFragment(BaseFragment fragment) {
        // Zero animation ids make the call below skip custom animations.
        replaceFragmentAnimated(fragment, 0, 0);
    }

    /**
     * Replaces whatever is in the fragment container with the fragment, without a back stack
     * entry. Animations apply only when both ids are nonzero, so a single zero skips both.
     * commitAllowingStateLoss lets this run after state is saved, but then the change is lost if
     * the activity is recreated.
     */
    public void replaceFragmentAnimated(BaseFragment fragment, int start_anim, int exit_anim) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if ((start_anim != 0) && (exit_anim != 0)) {
            fragmentTransaction.setCustomAnimations(start_anim, exit_anim);
        }
        fragmentTransaction.replace(ResourceIds.fragmentContainer, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Each setContentView overload reruns initToolbar, so the toolbar and drawer fields follow the
     * current layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initToolbar();
    }

    /**
     * Hook that selects the AppUtils back and status bar paths; the base returns false.
     */
    public boolean isAdEnabled() {
        return false;
    }

    public View createContentView() {
        // Inflated with no parent, so the layout_ attributes on the layout's root are not applied.
        return getLayoutInflater().inflate(LayoutResources.activityContent, null);
    }

    public boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * When false, initToolbar skips the drawer shadow and toggle even if the layout has a drawer.
     */
    public boolean hasDrawer() {
        return true;
    }

    /**
     * When true, initToolbar hides the banner, but only if the layout also has a toolbar.
     */
    public boolean shouldHideBanner() {
        return false;
    }

    /**
     * Does nothing without a toolbar. The toolbar is set as the action bar again after the title
     * change, and the toggle is resynced to the drawer's open state.
     */
    public void setToolbarTitle(int resId) {
        if (toolbar != null) {
            toolbar.setTitle(resId);
            setSupportActionBar(toolbar);

            if (drawerToggle != null) {
                drawerToggle.syncState();
            }
        }
    }

    public void showAboutDialog() {
        // Any failure is dropped silently. An icon that is not a BitmapDrawable is drawn into a
        // bitmap. The icon goes to the shared image file, overwriting it.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            ApplicationInfo ai = pi.applicationInfo;

            String title = getString(StringResources.aboutTitle);
            // The app label fills the first and fourth format arguments, with the version name and
            // package name between them.
            String content = getString(StringResources.aboutMessage, pi.applicationInfo.loadLabel(pm), pi.versionName, pi.packageName, pi.applicationInfo.loadLabel(pm));

            Drawable d = ai.loadIcon(pm);
            // The icon is drawn at its intrinsic width and kept because recycle is false;
            // photoPath is null if saving failed.
            String photoPath = saveBitmapToFile(ImageStreamFetcher.drawableToBitmap(d, d.getIntrinsicWidth()), false);
            AppUtils.showAboutDialog(this, title, content, photoPath);
        } catch (Exception ex) {
        }
    }

    @TargetApi(21)
    public void showShadow() {
        // Does nothing when the current layout has no shadow view.
        View shadowView = findViewById(ResourceIds.shadow);
        if (shadowView != null)
            shadowView.setVisibility(View.VISIBLE);
    }

    public void initToolbar() {
        // Looked up on every call, so a layout with no toolbar sets the field back to null.
        this.toolbar = ((Toolbar) findViewById(ResourceIds.toolbar));
        if (this.toolbar != null) {
            setSupportActionBar(this.toolbar);
            // These flags show the home button, whose clicks reach onOptionsItemSelected as
            // android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            View bannerView = findViewById(ResourceIds.banner);
            if ((shouldHideBanner()) && (bannerView != null)) {
                bannerView.setVisibility(View.GONE);
            }

            showShadow();
        }

        // The drawer is looked up even without a toolbar; in that case the toggle is built with a
        // null toolbar.
        this.drawerLayout = ((DrawerLayout) findViewById(ResourceIds.drawerLayout));
        if ((this.drawerLayout != null) && (hasDrawer())) {
            // The app label resource serves as both the open and the close description.
            int res = getApplicationInfo().labelRes;
            this.drawerLayout.setDrawerShadow(DrawableResources.drawerShadow, Gravity.START);
            this.drawerToggle = new DrawerToggle(this, this.drawerLayout, this.toolbar, res, res);
            this.drawerLayout.addDrawerListener(this.drawerToggle);
            // The toggle is registered as a drawer listener and synced to the drawer's current
            // open state.
            this.drawerToggle.syncState();
        }
    }

    /**
     * Null until onCreate has set the content view.
     */
    public ActionBarHelper getActionBarHelper() {
        return actionBarHelper;
    }

    /**
     * Receives drawer events through the handle methods; its return values go back to their
     * callers.
     */
    public static abstract interface DrawerStateListener {
        public abstract boolean onLeftDrawerClosed();

        public abstract boolean onLeftDrawerOpened();

        public abstract boolean onRightDrawerClosed();

        public abstract boolean onRightDrawerOpened();
    }

    /**
     * Each method returns true to take the event and skip BaseActivity's own handling.
     */
    public static abstract interface KeyEventHandler {
        public abstract boolean consumeBackPress();

        public abstract boolean onKeyDown(int keyCode, KeyEvent event);

        public abstract boolean onKeyLongPress(int keyCode, KeyEvent event);

        public abstract boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

        public abstract boolean onKeyUp(int keyCode, KeyEvent event);
    }

    /**
     * Sends open and close events to the left or right hooks by the drawer's gravity, with START
     * resolved by the layout direction.
     */
    public class DrawerToggle extends ActionBarDrawerToggle {

        public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int open_res, int close_res) {
            super(activity, drawerLayout, toolbar, open_res, close_res);
        }

        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            // Any absolute gravity other than LEFT counts as the right drawer; in a right-to-left
            // layout a START drawer resolves to RIGHT and reaches handleRightDrawerClosed.
            int grv = Gravity.getAbsoluteGravity(((DrawerLayout.LayoutParams)drawerView.getLayoutParams()).gravity, drawerView.getLayoutDirection());
            if (grv == Gravity.LEFT) {
                handleLeftDrawerClosed();
            } else {
                handleRightDrawerClosed();
            }
        }

        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);

            // Resolved the same way as in onDrawerClosed, so the same drawer reaches the same
            // side's hook.
            int grv = Gravity.getAbsoluteGravity(((DrawerLayout.LayoutParams)drawerView.getLayoutParams()).gravity, drawerView.getLayoutDirection());

            if (grv == Gravity.LEFT) {
                handleLeftDrawerOpened();
            } else {
                handleRightDrawerOpened();
            }
        }

        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Only the left drawer drives the toggle's slide animation; slides of any other drawer
            // never reach super, so the icon stays as it is.
            if (Gravity.getAbsoluteGravity(((DrawerLayout.LayoutParams)drawerView.getLayoutParams()).gravity, drawerView.getLayoutDirection()) != Gravity.LEFT) {
                return;
            }
            super.onDrawerSlide(drawerView, slideOffset);
        }
    }
}
