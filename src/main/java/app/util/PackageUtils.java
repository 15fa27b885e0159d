/*
 * Queries the PackageManager for installed and launchable apps, wraps the results in AppInfo
 * records, starts a package's launcher activity, and orders app lists by the first letter of each
 * label's pinyin. The launcher query (ACTION_MAIN plus CATEGORY_LAUNCHER) feeds launchPackage,
 * getLauncherApps and getSystemApps. getAppInfo and toAppInfo build AppInfo from PackageInfo
 * instead and leave activityInfo unset. sortByLabel and toIndexedList order such lists;
 * toIndexedList also pairs each app with its pinyin key.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.selsavan.point.MyApplication;
import com.selsavan.point.model.AppInfo;
import com.selsavan.point.model.AppKeyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PackageUtils {

    /**
     * 返回一个AppInfo
     */
    private static AppInfo toAppInfo(PackageInfo pi, PackageManager packageManager) {
        // Fills name, key and applicationInfo only; activityInfo stays unset, unlike entries from
        // getLauncherApps.
        AppInfo coonApp = new AppInfo();
        coonApp.name = pi.applicationInfo.loadLabel(packageManager).toString();
        coonApp.key = pi.packageName;
        coonApp.applicationInfo = pi.applicationInfo;

        return coonApp;
    }

    /**
     * 根据包名获取应用图片
     *
     * @return 根据包名获取应用图片，如果找不到图片或包名错误，返回null
     */
    public static Drawable getAppIcon(String packName) {
        // Any exception, such as NameNotFoundException for an unknown package, is caught and
        // yields null.
        try {
            PackageManager pm = MyApplication.getInstance().getApplicationContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packName, 0);
            return pm.getApplicationIcon(info);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static void launchAppInfo(AppInfo appInfo) {
        launchPackage(appInfo.key);
    }

    public static void launchPackage(String pkgName) {
        PackageManager manager = MyApplication.getInstance().getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists every launcher activity on the device. The loop starts each one whose package
        // matches, so a package with two launcher activities is started twice, and an unknown
        // package starts nothing.
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
        for (int j = 0; j < availableActivities.size(); j++) {
            String className = availableActivities.get(j).activityInfo.name;
            if (TextUtils.equals(pkgName, availableActivities.get(j).activityInfo.packageName)) {
                Intent intent = new Intent();
                // NEW_TASK is required because the start comes from the application context, not
                // from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName(pkgName, className);
                intent.setComponent(cn);
                Logger.logInfo("------------" + pkgName + ", " + className);
                MyApplication.getInstance().startActivity(intent);
            }
        }
    }

    public static AppInfo getAppInfo(Context context, String appPkg) {
        // A null context or a null or empty package name returns null before any lookup; an
        // unknown package is logged and also yields null.
        if (context == null || TextUtils.isEmpty(appPkg)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(appPkg, 0);
            AppInfo coonApp = new AppInfo();
            coonApp.name = packageInfo.applicationInfo.loadLabel(pm).toString();
            coonApp.key = packageInfo.packageName;
            coonApp.applicationInfo = packageInfo.applicationInfo;
            return coonApp;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取带启动入口的应用信息，每个包只保留一个
     */
    public static List<AppInfo> getLauncherApps(Context context) {
        // Any failure, including a null context, is caught and the entries collected so far are
        // returned, so the result is never null.
        List<AppInfo> coonApps = new ArrayList<AppInfo>();

        try {
            PackageManager packageManager = context.getPackageManager();
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, 0);

            for (int j = 0; j < availableActivities.size(); j++) {
                ActivityInfo ai = availableActivities.get(j).activityInfo;

                // Linear scan of the entries so far: the first launcher activity seen for a
                // package wins. Example: two launcher activities of one package give one entry,
                // which holds the first activity.
                boolean b = false;
                for (AppInfo app : coonApps) {
                    if (app.getKey().equals(ai.packageName)) {
                        b = true;
                        break;
                    }
                }

                if (b) {
                    continue;
                }

                AppInfo coonApp = new AppInfo();
                coonApp.key = ai.packageName;
                coonApp.name = ai.loadLabel(packageManager).toString();
                coonApp.activityInfo = ai;
                coonApp.applicationInfo = ai.applicationInfo;

                coonApps.add(coonApp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return coonApps;
    }

    /**
     * 返回一个盛装由AppInfo组成的list
     * 这个方法只返回带启动入口的系统应用的信息
     */
    public static List<AppInfo> getSystemApps(Context context) {
        PackageManager pm = context.getPackageManager();
        // Installed packages are matched to launcher activities by package name. The inner break
        // stops at the first match, and only packages flagged FLAG_SYSTEM are kept.
        List<PackageInfo> list = pm.getInstalledPackages(0);
        List<AppInfo> coonapps = new ArrayList<AppInfo>();

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = pm.queryIntentActivities(i, 0);

        // There is no de-duplication here, so a system package with two launcher activities
        // appears twice.
        for (int j = 0; j < availableActivities.size(); j++) {
            for (int k = 0; k < list.size(); k++) {
                PackageInfo pi = list.get(k);

                if (TextUtils.equals(availableActivities.get(j).activityInfo.packageName, pi.packageName)) {
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        // 系统应用
                        coonapps.add(toAppInfo(pi, pm));
                    }

                    break;
                }
            }
        }

        return coonapps;
    }

    /**
     * Every installed app that the user can open from the launcher, system apps (the stock camera,
     * dialer and messaging apps) included, one entry per package.
     */
    public static List<AppInfo> getUserApps(Context context) {
        return getLauncherApps(context);
    }

    public static List<AppInfo> sortByLabel(List<AppInfo> appInfoList) {
        // Sorts the caller's list in place and returns that same list. Only the first pinyin
        // character is compared, ignoring case, so "b" and "B" tie. Collections.sort is stable, so
        // labels sharing a first letter keep their input order.
        Collections.sort(appInfoList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo s1, AppInfo s2) {
                // 按名称拼音的首字母比较
                    try {
                    String pinyinFrom = PinyinUtils.getPinyin(s1.name);
                    String pinyinTo = PinyinUtils.getPinyin(s2.name);
                    return pinyinFrom.substring(0, 1).compareToIgnoreCase(pinyinTo.substring(0, 1));
                } catch (Exception e) {
                    // Any exception from getPinyin or substring, such as an empty pinyin string,
                    // makes the pair compare equal.
                    return 0;
                }
            }
        });

        return appInfoList;
    }

    public static List<AppKeyInfo> toIndexedList(List<AppInfo> appInfoList) {
        List<AppKeyInfo> appKeyList = new ArrayList<>();

        try {
            for (AppInfo appInfo : appInfoList) {
                AppKeyInfo appKeyInfo = new AppKeyInfo();

                appKeyInfo.appInfo = appInfo;
                // Pinyin is computed once per app, so the comparator below only reads the stored
                // key.
                appKeyInfo.key = PinyinUtils.getPinyin(appInfo.name);

                appKeyList.add(appKeyInfo);
            }

            // Same first-letter, case-insensitive rule as sortByLabel, applied to the precomputed
            // keys of a new list; the input list keeps its order.
            Collections.sort(appKeyList, new Comparator<AppKeyInfo>() {
                @Override
                public int compare(AppKeyInfo s1, AppKeyInfo s2) {
                    // 按拼音的首字母比较
                    try {
                        String pinyinFrom = s1.key;
                        String pinyinTo = s2.key;
                        return pinyinFrom.substring(0, 1).compareToIgnoreCase(pinyinTo.substring(0, 1));
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });

        } catch (Exception e) {
            // A failure while building, such as a null input list, returns the entries added so
            // far, unsorted.
            e.printStackTrace();
        }

        return appKeyList;
    }

}
