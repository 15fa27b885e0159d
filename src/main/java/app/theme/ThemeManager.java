/*
 * Tracks which installed theme package drives the app's look and switches to it. setTheme checks
 * that the package is installed, then applyTheme loads that package's Resources. On the main
 * handler it then stores the choice, refreshes the dialog, floating icon and menu layers, shows an
 * "in use" toast and calls the caller's callback. The chosen package is cached in currentPkg and
 * persisted under "cur_theme", with a fixed default package as fallback. A registered
 * PackageReceiver applies theme packages as they are installed, or resets to the default when the
 * current one is removed, but it only finds packages already in the list ThemeListLoader holds.
 */
package app.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.selsavan.point.MyApplication;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.ExpandMenuLayer;
import com.selsavan.point.layer.FloatIconLayer;
import com.selsavan.point.model.ThemeInfo;
import com.evrarel.touchmaster.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.media.ThemeListLoader;
import app.util.Logger;
import app.util.PackageUtils;
import app.util.TaskExecutor;
import app.util.ThemeResources;
import app.util.ToastUtils;
import app.util.VersionUtils;

public class ThemeManager {
    /**
     * Each install or removal event's package name is matched against the loaded theme list on a
     * TaskExecutor thread, and any resulting work on the theme or the layers is posted to the main
     * handler.
     */
    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("android.intent.action.PACKAGE_ADDED".equals(action)) {
                // The data URI has the form package:<name>, so dropping that prefix leaves the
                // bare package name.
                String addedPkg = intent.getData().toString().replace("package:", "");
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ThemeInfo info = ThemeManager.PackageReceiver.this.findThemeInfo(addedPkg);
                        if(info != null) {
                            ThemeManager.PackageReceiver.this.onThemeAdded(info);
                        }
                    }
                });
            }

            if("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                String removedPkg = intent.getData().toString().replace("package:", "");
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ThemeInfo info = ThemeManager.PackageReceiver.this.findThemeInfo(removedPkg);
                        if(info != null) {
                            ThemeManager.PackageReceiver.this.onThemeRemoved(info);
                        }
                    }
                });
            }
        }

        /**
         * A theme whose main_version is newer than this app's version code is not applied; its
         * package is launched instead and the method returns. Otherwise it becomes the current
         * theme, and once setTheme reports back, a THEME_LIST_UPDATE broadcast lets open screens
         * refresh.
         */
        private void onThemeAdded(ThemeInfo themeInfo) {
            if(themeInfo != null) {
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(themeInfo.main_version > VersionUtils.getAppVersionCode()) {
                            try {
                                PackageUtils.launchPackage(themeInfo.pkgName);
                            }
                            catch(Exception e) {
                                e.printStackTrace();
                            }

                            return;
                        }

                        ThemeManager.getInstance().setTheme(themeInfo.pkgName, new ThemeCallback() {
                            @Override
                            public void onResult(boolean success) {
                                Intent updateIntent = new Intent("com.evrarel.touchmaster.action.THEME_LIST_UPDATE");
                                MyApplication.getInstance().sendBroadcast(updateIntent);
                            }
                        });
                    }
                });
            }
        }

        /**
         * Falls back to the default theme only when the removed package is the one in use; the
         * list update broadcast is sent in both cases.
         */
        private void onThemeRemoved(ThemeInfo themeInfo) {
            if(themeInfo != null) {
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(TextUtils.equals(ThemeManager.this.getCurrentPackage(), themeInfo.pkgName)) {
                            ThemeManager.this.resetToDefault();
                        }
                        Intent updateIntent = new Intent("com.evrarel.touchmaster.action.THEME_LIST_UPDATE");
                        MyApplication.getInstance().sendBroadcast(updateIntent);
                    }
                });
            }
        }

        /**
         * Returns the first theme in the loader's list whose pkgName equals the given name. It
         * returns null when the list is null or has no match, so a removed package is found only
         * while the list still holds it.
         */
        private ThemeInfo findThemeInfo(String pkgName) {
            List themes = ThemeListLoader.getInstance().getThemes();
            if(themes != null) {
                for(Object item: themes) {
                    ThemeInfo info = (ThemeInfo)item;
                    if(TextUtils.equals(info.pkgName, pkgName)) {
                        return info;
                    }
                }
            }

            return null;
        }
    }

    public interface ThemeCallback {
        void onResult(boolean success);
    }

    /**
     * Cached current package, filled lazily by getCurrentPackage and updated by saveCurrentTheme.
     */
    private String currentPkg;
    /**
     * Callback of the latest setTheme call; each call replaces it, including the empty one from
     * resetToDefault.
     */
    private ThemeCallback listener;
    private PackageReceiver receiver;
    /**
     * Resources of the current theme package; starts as the app's own and keeps the previous value
     * when loading a package's resources fails.
     */
    private Resources resources;
    /**
     * Tells an open theme screen that the list loaded by loadThemes is there, since its own
     * request is dropped while this one runs.
     */
    private ThemeListLoader.ThemeListener themesListener = new ThemeListLoader.ThemeListener() {
        @Override
        public void onThemesLoaded(List<ThemeInfo> themes) {
            Intent updateIntent = new Intent("com.evrarel.touchmaster.action.THEME_LIST_UPDATE");
            MyApplication.getInstance().sendBroadcast(updateIntent);
        }
    };
    public static ThemeManager instance;

    private ThemeManager() {
        super();
        MyApplication.getInstance().getPackageManager();
        // Set to the app's own resources first so that getResources has a value even if the stored
        // theme package cannot be loaded below.
        this.resources = MyApplication.getInstance().getResources();
        String pkgName = this.getCurrentPackage();
        this.loadResources(pkgName);
    }

    /**
     * Creates the manager on first use; construction reads the stored theme and loads its
     * resources.
     */
    public static ThemeManager getInstance() {
        if(ThemeManager.instance == null) {
            synchronized(ThemeManager.class) {
                ThemeManager.instance = new ThemeManager();
            }
        }

        return ThemeManager.instance;
    }

    /**
     * Replaces resources with those of the named package. On failure, such as a package that is
     * not installed, the exception is printed and the old resources stay.
     */
    private void loadResources(String pkgName) {
        try {
            this.resources = MyApplication.getInstance().getPackageManager().getResourcesForApplication(pkgName);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Up to the post, this runs on the caller's thread: the disable broadcast is sent and the
     * resources are swapped before anything is saved, so the layers that reload on the main
     * handler read the new package. The listener is only ever called with true from here.
     */
    private void applyTheme(final String pkgName) {
        this.sendDisableBroadcast();
        this.loadResources(pkgName);
        MyApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ThemeManager.this.saveCurrentTheme(pkgName);
                // The dialog layer takes the new backgrounds and is shown again after the icons reload.
                DialogLayer.getInstance().applyBackgrounds();
                FloatIconLayer.getInstance().loadIconImage();
                ExpandMenuLayer.getInstance().loadIcons();
                ThemeManager.this.showUsedToast(pkgName);
                DialogLayer.getInstance().show();
                if(ThemeManager.this.listener != null) {
                    ThemeManager.this.listener.onResult(true);
                }
            }
        });
    }

    /**
     * Writes the same key and map entry that getCurrentPackage reads back after a restart.
     */
    private void saveCurrentTheme(String pkgName) {
        this.currentPkg = pkgName;
        HashMap<String, String> map = new HashMap<>();
        map.put("pkgName", pkgName);
        DataSave.getDefault().putStringMap("cur_theme", map);
    }

    /**
     * For the app's own package, the toast names the default theme directly. For any other
     * package, the name comes from the theme list on a background thread, and no toast appears if
     * the list is null or has no entry with that package and a non-empty name.
     */
    private void showUsedToast(final String pkgName) {
        if(TextUtils.equals(pkgName, MyApplication.getInstance().getPackageName())) {
            String message = MyApplication.getInstance().getString(R.string.themes_is_used, new Object[]{"Default "});
            ToastUtils.showToastMessage(message);
        }
        else {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<ThemeInfo> themes = ThemeListLoader.getInstance().getThemes();
                    if(themes != null) {
                        Iterator<ThemeInfo> iterator = themes.iterator();
                        ThemeInfo info;
                        // Find the first installed theme with this package that has a display name
                        do {
                            if(!iterator.hasNext()) {
                                return;
                            }

                            info = iterator.next();
                        } while(!TextUtils.equals(info.pkgName, pkgName) || TextUtils.isEmpty(info.name));

                        String message = MyApplication.getInstance().getString(R.string.themes_is_used, new Object[]{info.name + " "});
                        ToastUtils.showToastMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Loads the theme list in the background, from the cached copy when there is one, so that the
     * package receiver and the "in use" toast find the listed themes.
     */
    public void loadThemes() {
        // The listener is passed inside a WeakReference, and the themesListener field keeps it
        // reachable for as long as this manager exists.
        ThemeListLoader.getInstance().requestThemes(false, new WeakReference<ThemeListLoader.ThemeListener>(this.themesListener));
    }

    /**
     * Resets to the default theme when the current package, whether stored or default, is no
     * longer installed.
     */
    public void ensureThemeValid() {
        if(!ThemeResources.isPackageInstalled(this.getCurrentPackage())) {
            this.resetToDefault();
        }
    }

    /**
     * Resolves the theme in three steps: the cached field, then the stored "cur_theme" map, then
     * the fixed default package. The result is never empty; for example, with nothing stored, the
     * default package is returned and cached.
     */
    public String getCurrentPackage() {
        if(TextUtils.isEmpty(this.currentPkg)) {
            HashMap<String, String> map = (HashMap<String, String>) DataSave.getDefault().getStringMap("cur_theme");
            if(map != null) {
                this.currentPkg = map.get("pkgName");
            }
        }

        if(TextUtils.isEmpty(this.currentPkg)) {
            this.currentPkg = "com.evrarel.touchmaster";
        }

        return this.currentPkg;
    }

    public Resources getResources() {
        return this.resources;
    }

    /**
     * Opens the store listing for pkgName, or for the caller's own package when pkgName is empty.
     * If starting the market: intent throws, for example because no app handles it, the web page
     * is tried instead, and a second failure is ignored.
     */
    public void openMarket(Context context, String pkgName) {
        if(TextUtils.isEmpty(pkgName)) {
            pkgName = context.getPackageName();
        }

        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + pkgName));
            // Needed because the context may not be an activity, and starting an activity from a
            // non-activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch(Exception e) {
            try {
                Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webIntent);
            }
            catch(Exception ignored) {
            }
        }
    }

    /**
     * Each true call builds and registers a new receiver and drops the reference to the earlier
     * one; false unregisters only the last one stored. Errors, such as unregistering when nothing
     * was registered, are printed and swallowed.
     */
    public void registerPackageReceiver(boolean isRegister) {
        try {
            if(isRegister) {
                this.receiver = new PackageReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PACKAGE_ADDED");
                filter.addAction("android.intent.action.PACKAGE_REMOVED");
                // Package broadcasts carry a package: URI, so without this scheme the filter would
                // match none of them.
                filter.addDataScheme("package");
                MyApplication.getInstance().registerReceiver(this.receiver, filter);
                // A theme app removed while no receiver was registered is caught here.
                this.ensureThemeValid();
            }
            else {
                MyApplication.getInstance().unregisterReceiver(this.receiver);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void sendDisableBroadcast() {
        Intent intent = new Intent("com.evrarel.touchmaster.ACTION_DISABLE_THEME_LAUNCHER");
        // Lets the broadcast also reach packages that were never started or were force stopped.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * The callback is stored before the install check, so when the package is missing and a toast
     * is shown instead, it still replaces the earlier listener and is never called.
     */
    public void setTheme(String pkgName, ThemeCallback callback) {
        Logger.logInfo("---------pkgName:" + pkgName);
        this.listener = callback;
        if(!ThemeResources.isPackageInstalled(pkgName)) {
            ToastUtils.showToastResource(R.string.tip_theme_not_found);
            return;
        }

        this.applyTheme(pkgName);
    }

    /**
     * Applies the fixed default package with a callback that does nothing.
     */
    public void resetToDefault() {
        this.setTheme("com.evrarel.touchmaster", new ThemeCallback() {
            @Override
            public void onResult(boolean success) {
            }
        });
    }
}
