/*
 * Static entry points for the app's quick actions, most of them working through the application
 * singleton rather than an activity. Actions that need a permission ask PermissionHelper and act
 * only inside its callback once it is granted. The intents built here add FLAG_ACTIVITY_NEW_TASK,
 * which a start from a non-activity context requires. The calculator, camera, dialer and messaging
 * shortcuts launch the first listed app whose key or name contains a keyword and show a toast when
 * none matches, while the status bar and recent-apps actions use reflection or the accessibility
 * service, with fallbacks by API level.
 */
package app.util;

import android.accessibilityservice.AccessibilityService;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import com.selsavan.point.MainActivity;
import com.selsavan.point.MyApplication;
import com.selsavan.point.NotificationMonkey;
import com.selsavan.point.activity.ScreenshotActivity;
import com.selsavan.point.activity.ThemeListActivity;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.FloatIconLayer;
import com.selsavan.point.layer.MemoryCleanLayer;
import com.selsavan.point.layer.RecordingLayer;
import com.selsavan.point.model.AppInfo;
import com.evrarel.permission.Permission;
import com.evrarel.touchmaster.R;
import com.paint.PaintMainActivity;
import com.zxing.activity.CaptureActivity;

import app.utils.DeviceUtils;
import app.dialog.MessageDialog;
import app.media.AdManager;
import app.media.DataSaveHelper;
import app.media.FlashManager;
import app.overlay2.MirrorDialog;
import permission.AccessibilityChecker;
import permission.PermissionHelper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuickActions {
    public static void toggleFlashlight() {
        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    FlashManager.getInstance().toggle();
                } else {
                    DialogLayer.getInstance().hideIfShown();
                }
            }
        };
        // A false return from requestAccessibility also hides the dialog layer, so the layer
        // closes both on refusal in the callback and when this call returns false.
        if (!PermissionHelper.getInstance().requestAccessibility(MyApplication.getInstance(), callback)) {
            DialogLayer.getInstance().hideIfShown();
        }
    }

    public static void startScreenshot() {
        Logger.logInfo("开始截屏");
        // Screen capture is not offered before Lollipop; a tip dialog is attached to the floating
        // icon's view and given the overlay window type before it is shown.
        if (VersionUtils.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            MessageDialog dialog = new MessageDialog(FloatIconLayer.getInstance().getView());
            WindowManager.LayoutParams attributes = dialog.getLayoutParams();
            OverlayLayoutParams.applyOverlayType(attributes);
            dialog.updateLayoutParams(attributes);
            dialog.setMessageResource(R.string.str_screen_shot_tip)
                    .setNegativeButtonResource(android.R.string.ok, null)
                    .show();
            return;
        }
        DialogLayer.getInstance().hideIfShown();
        PermissionHelper.getInstance().requestScreenCapture(MyApplication.getInstance(),
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            // If the screenshot activity is already running, a grant only logs and
                            // starts nothing.
                            if (!ScreenshotActivity.isRunning()) {
                                // The wait is the dialog layer's animation duration plus 50 ms, so
                                // the layer hidden above has finished animating before the
                                // floating icon is hidden and the capture activity starts.
                                MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FloatIconLayer.getInstance().setIconShown(false);
                                        Intent intent = ScreenshotActivity.createIntent(MyApplication.getInstance());
                                        MyApplication.getInstance().startActivity(intent);
                                    }
                                }, DialogLayer.animDuration + 50);
                            } else {
                                Logger.logSmallPoint("isScreenshotActivityRunning=true.so do nothing");
                            }
                        }
                    }
                });
    }

    public static void showMemoryClean() {
        MemoryCleanLayer.getInstance().show();
    }

    public static void collapseStatusBar() {
        try {
            // Reaches the status bar service by reflection: API 16 and below expose collapse,
            // later versions collapsePanels. Any failure, including a missing method or a null
            // service, is printed and ignored, so the call may do nothing.
            Object statusBarService = MyApplication.getInstance().getSystemService("statusbar");
            Method collapseStatusBarMethod = Build.VERSION.SDK_INT <= 16 ?
                    statusBarService.getClass().getMethod("collapse") :
                    statusBarService.getClass().getMethod("collapsePanels");
            collapseStatusBarMethod.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // Stored as a plain-text clip labelled text, replacing the current primary clip.
        ClipData clip = ClipData.newPlainText("text", content);
        clipboard.setPrimaryClip(clip);
    }

    public static void openMainActivity() {
        Intent mIntent = new Intent(MyApplication.getInstance(), MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(mIntent);
    }

    public static void openPaint() {
        Intent mIntent = new Intent(MyApplication.getInstance(), PaintMainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Excluded from recents, so its task does not show in the recent-apps list.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        MyApplication.getInstance().startActivity(mIntent);
    }

    public static void showRecorder() {
        // The recorder layer is shown only once overlay permission is granted; refusal does
        // nothing.
        PermissionHelper.getInstance().requestOverlay(MyApplication.getInstance(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    RecordingLayer.getInstance().show();
                }
            }
        });
    }

    public static void expandStatusBar() {
        try {
            // Same pattern as collapseStatusBar: expand up to API 16, expandNotificationsPanel
            // after that, with failures printed and ignored.
            Object statusBarService = MyApplication.getInstance().getSystemService("statusbar");
            Method expandStatusBarMethod = Build.VERSION.SDK_INT <= 16 ?
                    statusBarService.getClass().getMethod("expand") :
                    statusBarService.getClass().getMethod("expandNotificationsPanel");
            expandStatusBarMethod.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goHome() {
        // 回到系统Home页
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //注意本行的FLAG设置
        // ACTION_MAIN with CATEGORY_HOME resolves to the launcher; the new-task flag is needed
        // because the start comes from the application context.
        intent.addCategory(Intent.CATEGORY_HOME);
        MyApplication.getInstance().startActivity(intent);
    }

    public static void copySelection(EditText editText) {
        String content = editText.getText().toString();
        // Content made only of whitespace counts as empty, and nothing is copied.
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }

        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();

        // The selection ends may come in either order, and min and max put them in order: start 7
        // and end 3 copy the range 3 to 7. An empty selection copies nothing and shows no toast.
        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
        if (start == end) {
            return;
        }

        CharSequence subSequence = editText.getText().subSequence(start, end);
        copyToClipboard(subSequence.toString());
        Context context = MyApplication.getInstance();
        String str = context.getString(R.string.tip_copy_success);
        ToastUtils.showToastMessage(str);
    }

    public static void cutSelection(EditText editText) {
        String content = editText.getText().toString();
        // Unlike copySelection, only truly empty text returns early, so a selection of whitespace
        // can still be cut.
        if (content.isEmpty()) {
            return;
        }

        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();

        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
        if (start == end) {
            return;
        }

        CharSequence subSequence = editText.getText().subSequence(start, end);
        // The copy comes before the delete, so the removed text is already on the clipboard when
        // it leaves the field.
        copyToClipboard(subSequence.toString());
        editText.getText().delete(start, end);
    }

    public static void pasteClipboard(EditText editText) {
        try {
            Context context = MyApplication.getInstance();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();

            // Only the first clip item is used; it is trimmed and inserted at the selection start
            // without replacing any selected text. A missing clip or an item with no text throws
            // and is caught, leaving the field unchanged.
            String content = clip.getItemAt(0).getText().toString().trim();
            int selectionStart = editText.getSelectionStart();
            editText.getText().insert(selectionStart, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openCalculator() {
        // Searches launcher apps, while the camera, dialer and messaging actions search user apps.
        // The first app wins whose key, lowercased, contains calculator, or whose name contains
        // the Chinese label as written.
        List<AppInfo> apps = PackageUtils.getLauncherApps(MyApplication.getInstance());
        AppInfo appInfo = null;
        if (apps != null) {
            for (AppInfo app : apps) {
                if (app.getKey().toLowerCase().contains("calculator") || app.name.contains("计算器")) {
                    appInfo = app;
                    break;
                }
            }
        }

        if (appInfo != null) {
            PackageUtils.launchAppInfo(appInfo);
        } else {
            ToastUtils.showToastResource(R.string.tip_not_found_app);
        }
    }

    public static void openCamera() {
        List<AppInfo> apps = PackageUtils.getUserApps(MyApplication.getInstance());
        AppInfo appInfo = null;
        if (apps != null) {
            for (AppInfo app : apps) {
                // The first app whose lowercased key contains camera is launched; list order
                // decides between several matches.
                if (app.getKey().toLowerCase().contains("camera")) {
                    appInfo = app;
                    break;
                }
            }
        }

        if (appInfo != null) {
            PackageUtils.launchAppInfo(appInfo);
        } else {
            ToastUtils.showToastResource(R.string.tip_not_found_app);
        }
    }

    public static void openThemeList() {
        Intent intent = new Intent(MyApplication.getInstance(), ThemeListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }

    public static void openDialer() {
        List<AppInfo> apps = PackageUtils.getUserApps(MyApplication.getInstance());
        AppInfo appInfo = null;
        if (apps != null) {
            // Two passes: dialer or phone keys and the matching Chinese labels come first, then
            // any contacts key as a fallback, so a device with only a contacts app still gets that
            // app.
            for (AppInfo app : apps) {
                if (app.getKey().toLowerCase().contains("dialer") ||
                        app.getKey().toLowerCase().contains("phone") ||
                        app.name.contains("拨号") ||
                        app.name.contains("电话")) {
                    appInfo = app;
                    break;
                }
            }

            if (appInfo == null) {
                for (AppInfo app : apps) {
                    if (app.getKey().toLowerCase().contains("contacts")) {
                        appInfo = app;
                        break;
                    }
                }
            }
        }

        if (appInfo != null) {
            PackageUtils.launchAppInfo(appInfo);
        } else {
            ToastUtils.showToastResource(R.string.tip_not_found_app);
        }
    }

    public static void openMessaging() {
        List<AppInfo> apps = PackageUtils.getUserApps(MyApplication.getInstance());
        AppInfo appInfo = null;
        if (apps != null) {
            for (AppInfo app : apps) {
                // Matches mms or messaging in the lowercased key, or the Chinese label in the
                // name, taking the first hit.
                if (app.getKey().toLowerCase().contains("mms") ||
                        app.getKey().toLowerCase().contains("messaging") ||
                        app.name.contains("短信")) {
                    appInfo = app;
                    break;
                }
            }
        }

        if (appInfo != null) {
            PackageUtils.launchAppInfo(appInfo);
        } else {
            ToastUtils.showToastResource(R.string.tip_not_found_app);
        }
    }

    public static void selectAllText(final EditText editText) {
        // The cursor moves to the start at once and selectAll runs 100 ms later on the main
        // handler, so the EditText must still be usable when that post runs.
        editText.setSelection(0);
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.selectAll();
            }
        }, 100);
    }

    public static void doNothing() {

    }

    public static void showAd() {
        AdManager.getInstance().show();
    }

    public static void openUrl(String url) {
        // The string is parsed as given, with no scheme added, unlike openSearchOrUrl.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }

    public static void openMirror() {
        PermissionHelper.getInstance().requestMirrorPermission(MyApplication.getInstance(),
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        // The mirror opens only when permission is granted and a front camera
                        // exists; otherwise nothing is shown.
                        if (granted && MirrorDialog.hasFrontCamera()) {
                            new MirrorDialog().show();
                        }
                    }
                });
    }

    public static void openNote() {
        PermissionHelper.getInstance().requestStorage(MyApplication.getInstance(),
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            // Storage permission gates DataSaveHelper.start; refusal does nothing.
                            DataSaveHelper.getInstance().start();
                        }
                    }
                });
    }

    public static void openQrScanner() {
        PermissionHelper.getInstance().requestCameraPermission(MyApplication.getInstance(),
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            // Only after camera permission is granted does the scanner start, in a
                            // new task that stays out of recents.
                            Intent intent = new Intent(MyApplication.getInstance(), CaptureActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            MyApplication.getInstance().startActivity(intent);
                        }
                    }
                });
    }

    public static void pressBack(boolean showGuide) {
        // The global back action does not exist below API 16, so a toast is shown instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            int resourceId = R.string.tip_use_function_back;
            ToastUtils.showToastResource(resourceId);
            return;
        }

        // Without the accessibility service back cannot be performed: showGuide false returns
        // silently, and true builds the guide dialog below and returns.
        if (!AccessibilityChecker.isEnabled()) {
            if (!showGuide) {
                return;
            }

            // The permission dialog is built for NotificationMonkey, then given the overlay window
            // type.
            Permission permission = new Permission(
                    Permission.ACCESSIBILITY,
                    new ComponentName(MyApplication.getInstance(), NotificationMonkey.class)
            );
            MessageDialog dialog = com.evrarel.permission.PermissionHelper.createPermissionDialog(FloatIconLayer.getInstance().getView(), permission);

            WindowManager.LayoutParams attributes = dialog.getLayoutParams();
            OverlayLayoutParams.applyOverlayType(attributes);
            dialog.updateLayoutParams(attributes);
            return;
        }

        // With the service enabled, back is sent as a global accessibility action through
        // NotificationMonkey.
        NotificationMonkey.performAction(AccessibilityService.GLOBAL_ACTION_BACK);
    }

    public static void openSearchOrUrl(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }

        String newUrl;
        try {
            // Unanchored and case-insensitive: find looks for a run of characters other than
            // slashes that reaches a dot and one of the listed endings, then keeps the rest of the
            // string. Its boolean result is not checked; with no match, group throws
            // IllegalStateException, which the catch turns into a web search.
            Pattern pattern = Pattern.compile("[^//]*?\\.(com|cn|net|org|biz|info|cc|tv).*", Pattern.CASE_INSENSITIVE);
            Matcher mc = pattern.matcher(query);
            mc.find();
            String urlHost = mc.group();
            if (query.startsWith("http://")) {
                newUrl = "http://" + urlHost;
            } else if (query.startsWith("https://")) {
                newUrl = "https://" + urlHost;
            } else {
                newUrl = "http://" + urlHost;
            }
        } catch (Exception e) {
            // Not recognizable as a URL: search for the text instead
            if (DeviceUtils.isChinaRegion()) {
                // The query is percent-encoded with Uri.encode and sent to Baidu in the China
                // region, otherwise to Google.
                newUrl = "https://www.baidu.com/s?wd=" + Uri.encode(query);
            } else {
                newUrl = "https://www.google.com/?gws_rd=cr#q=" + Uri.encode(query);
            }
        }
        Logger.logInfo("新的网址:" + newUrl);

        Uri uri = Uri.parse(newUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }

    public static void toggleRecentApps() {
        // Above API 23 only the accessibility route is used: without the service a permission
        // dialog is built and the call returns; with it, control falls through to the recents
        // action at the end.
        if (Build.VERSION.SDK_INT > 23) {
            if (!AccessibilityChecker.isEnabled()) {
                Permission permission = new Permission(
                        Permission.ACCESSIBILITY,
                        new ComponentName(MyApplication.getInstance(), NotificationMonkey.class)
                );
                MessageDialog dialog = com.evrarel.permission.PermissionHelper.createPermissionDialog(FloatIconLayer.getInstance().getView(), permission);

                WindowManager.LayoutParams attributes = dialog.getLayoutParams();
                OverlayLayoutParams.applyOverlayType(attributes);
                dialog.updateLayoutParams(attributes);
                return;
            }
        } else {
            try {
                // Call toggleRecentApps() on the status bar service through reflection
                Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
                Method getService = ServiceManager.getMethod("getService", String.class);
                IBinder retbinder = (IBinder) getService.invoke(ServiceManager, "statusbar");
                Class<?> statusBarClass = Class.forName(retbinder.getInterfaceDescriptor());
                // Takes the first public member class of the status bar interface as its stub; if
                // that class is absent or different, a later call throws and the catch below runs.
                Class<?> Stub = statusBarClass.getClasses()[0];
                Method asInterface = Stub.getMethod("asInterface", IBinder.class);
                Object mStatusBarService = asInterface.invoke(null, retbinder);
                Method toggleRecentApps = statusBarClass.getMethod("toggleRecentApps");
                toggleRecentApps.setAccessible(true);
                toggleRecentApps.invoke(mStatusBarService);
                // Success returns here, so on API 23 and lower the accessibility action below
                // serves only as a fallback.
                return;
            } catch (Exception e) {
                // When reflection fails: below Jelly Bean nothing happens, and with the service
                // off the settings screen opens. Only otherwise does the call fall through to
                // the recents action.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    return;
                }

                if (!AccessibilityChecker.isEnabled()) {
                    AccessibilityChecker.openAccessibilitySettings();
                    return;
                }
            }
        }

        // Reached above API 23 with the service enabled, or on API 16 to 23 after a reflection
        // failure with the service enabled.
        NotificationMonkey.performAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
    }
}
