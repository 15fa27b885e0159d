/*
 * Turns a PendingIntent into a Serializable PendingInfo snapshot, and turns that snapshot back
 * into Intents or new PendingIntents. parsePendingInfo recovers the wrapped Intent and copies its
 * action, type, data, categories, component and extras. It flattens the extras into a nested map
 * with toMap. buildIntent reverses those steps, rebuilding the extras through toBundle and
 * putValue. toPendingActivity and toPendingIntents wrap the rebuilt Intent. Parcelable extras
 * other than bundles are not captured, so a round trip keeps only the value types putValue handles
 * and nested bundles.
 */
package com.selsavan.point.manager.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selsavan.point.MyApplication;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.util.Logger;
import app.util.ReflectionHelper;
import app.util.VersionUtils;

public class PendingIntentTransform {

    /**
     * Uses the launcher Intent when VersionUtils.isBelowApi18 reports true, and also when the
     * reflective call returns null or throws; null comes back only when that fallback also finds
     * nothing.
     */
    public static Intent getIntentFromPending(PendingIntent pendingIntent) {
        if (VersionUtils.isBelowApi18()) {
            return createLaunchIntent(pendingIntent);
        }

        try {
            Intent intent = (Intent) ReflectionHelper.invokeMethod(pendingIntent, "getIntent");
            // ReflectionHelper gives null when the hidden method fails.
            return intent != null ? intent : createLaunchIntent(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
            return createLaunchIntent(pendingIntent);
        }

    }

    /**
     * Scans the launcher activities and returns an Intent for the first one whose package equals
     * the PendingIntent's target package. The Intent carries FLAG_ACTIVITY_NEW_TASK so it can
     * start from a non-activity context. Returns null for a null PendingIntent or a package with
     * no launcher entry.
     */
    public static Intent createLaunchIntent(PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            String pkg = pendingIntent.getTargetPackage();

            PackageManager pm = MyApplication.getInstance().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
            for (int i = 0; i < apps.size(); i++) {
                ResolveInfo ri = apps.get(i);
                String className = ri.activityInfo.name;
                // With several launcher activities in one package, the first one in the query
                // result wins.
                if (TextUtils.equals(pkg, ri.activityInfo.packageName)) {
                    Intent intentClick = new Intent();
                    intentClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentClick.setComponent(new ComponentName(pkg, className));
                    return intentClick;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds a Bundle from a map made by toMap: Map values become nested bundles recursively,
     * and everything else goes through putValue, which drops nulls and unmatched types. A null map
     * yields an empty Bundle, and all pairs are gathered into one info log line.
     */
    private static Bundle toBundle(Map<String, Object> map) {

        Bundle bundle = new Bundle();
        if(map == null)
            return bundle;
        Set<String> keys = map.keySet();
        if(keys == null)
            return bundle;
        StringBuilder sb = new StringBuilder("打印还原bundle, ");
        Object value = null;
        for (String key : keys) {
            value = map.get(key);
            sb.append(
                    new StringBuilder("key : ")
                            .append(key)
                            .append(", value : ")
                            .append(value)
                            .append(".........").toString());
            if(value instanceof Map) {
                bundle.putBundle(key, toBundle((Map) value));
                continue;
            }
            putValue(bundle, key, value);
        }
        Logger.logInfo(sb.toString());
        return bundle;
    }

    /**
     * Copies each extra into map, turning a nested Bundle into a nested HashMap filled
     * recursively. Null or empty input leaves map unchanged. Any exception is printed and
     * swallowed, so map can end up partly filled.
     */
    private static void toMap(Bundle bundle, Map<String, Object> map) {

        try {

            if(bundle == null || bundle.isEmpty() || map == null)
                return;
            Set<String> keys = bundle.keySet();
            if(keys == null)
                return;
            StringBuilder sb = new StringBuilder("打印保存bundle, ");
            Object value = null;
            for (String key : keys) {
                value = bundle.get(key);
                sb.append(
                        new StringBuilder("key : ")
                                .append(key)
                                .append(", value : ")
                                .append(value)
                                .append(".........").toString());
                // Bundle is tested before Parcelable because a Bundle is itself Parcelable and
                // would otherwise be skipped.
                if(value instanceof Bundle) {
                    Logger.logWarning("bundle中存在bundle数据！");
                    Map<String, Object> innerMap = new HashMap<String, Object>();
                    map.put(key, innerMap);
                    toMap((Bundle) value, innerMap);
                    continue;
                }
                // Parcelable values are not kept in the map
                if(value instanceof Parcelable) {
                    if(value instanceof Parcelable) {
                        Logger.logWarning("bundle中存在Parcelable数据！");
                    } else {
                        Logger.logWarning("bundle中存在其他数据数据！");
                    }
                    continue;
                }
                // Null extras are stored as null, but putValue ignores them, so they disappear
                // when the Intent is rebuilt.
                map.put(key, value);
            }
            Logger.logInfo(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null for a null PendingIntent or when no Intent can be recovered. If copying throws
     * partway, the partly filled PendingInfo is returned. flag is not set here, so it stays 0.
     */
    public static PendingInfo parsePendingInfo(PendingIntent pendingIntent) {
        if(pendingIntent == null)
            return null;
        PendingInfo pendingInfo = null;
        try {
            Intent intent = getIntentFromPending(pendingIntent);
            if(intent != null) {
                pendingInfo = new PendingInfo();
                pendingInfo.action = intent.getAction();
                pendingInfo.type = intent.getType();
                pendingInfo.scheme = intent.getScheme();
                pendingInfo.dataString = intent.getDataString();
                // Categories are copied into a new ArrayList so the snapshot holds a List it owns
                // rather than the Intent's set.
                Set<String> categorys = intent.getCategories();
                if(categorys != null) {
                    pendingInfo.categorys = new ArrayList<String>();
                    for (String category : categorys) {
                        pendingInfo.categorys.add(category);
                    }
                }
                // For an Intent without a component, both fields stay null, and buildIntent may
                // then fall back to its packageName argument.
                if(intent.getComponent() != null) {
                    pendingInfo.compClassName = intent.getComponent().getClassName();
                    pendingInfo.packageName = intent.getComponent().getPackageName();
                }
                Bundle bundle = intent.getExtras();
                toMap(bundle, pendingInfo.mBundleInfo.map);
                Logger.logInfo(pendingInfo.toString());
                toBundle(pendingInfo.mBundleInfo.map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pendingInfo;
    }

    public static Intent toIntent(Context context, PendingInfo pendingInfo, String packageName) {

        return buildIntent(pendingInfo, packageName);

    }
    /**
     * Returns null only for a null pendingInfo; otherwise it returns a new Intent with
     * FLAG_ACTIVITY_NEW_TASK and each field applied only if non-empty. An exception midway keeps
     * the fields set so far and still returns the Intent.
     */
    private static Intent buildIntent(PendingInfo pendingInfo, String packageName) {
        if(pendingInfo == null)
            return null;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (!TextUtils.isEmpty(pendingInfo.action)) {
                intent.setAction(pendingInfo.action);
                Logger.logInfo("parseToIntent 1 " + pendingInfo.action);
            }
            if (!TextUtils.isEmpty(pendingInfo.type)) {
                intent.setType(pendingInfo.type);
                Logger.logInfo("parseToIntent 2 " + pendingInfo.type);
            }
            // Intent.setData would clear the type set before it, so the data goes in with that
            // type.
            if (!TextUtils.isEmpty(pendingInfo.dataString)) {
                intent.setDataAndType(Uri.parse(pendingInfo.dataString), intent.getType());
                Logger.logInfo("parseToIntent 3 " + pendingInfo.dataString);
            }
            // A component needs a class name. The stored package is used first and the argument
            // second; with neither, no component is set. E.g. class "a.B", empty stored package
            // and argument "a" give ComponentName("a", "a.B").
            if (!TextUtils.isEmpty(pendingInfo.compClassName)) {
                Logger.logInfo("parseToIntent 4 " + pendingInfo.compClassName + ", " + pendingInfo.packageName);
                if(!TextUtils.isEmpty(pendingInfo.packageName))
                    intent.setComponent(new ComponentName(pendingInfo.packageName, pendingInfo.compClassName));
                else if(!TextUtils.isEmpty(packageName))
                    intent.setComponent(new ComponentName(packageName, pendingInfo.compClassName));
            }
            if (pendingInfo.categorys != null) {
                for (String category : pendingInfo.categorys) {
                    intent.addCategory(category);
                    Logger.logInfo("parseToIntent5 " + category);
                }
            }
            // toBundle runs twice here, once for the extras and once for the log line, building
            // two separate Bundles from the same map.
            if (pendingInfo.mBundleInfo !=null && pendingInfo.mBundleInfo.map != null && !pendingInfo.mBundleInfo.map.isEmpty()) {
                intent.putExtras(toBundle(pendingInfo.mBundleInfo.map));
                Logger.logInfo("parseToIntent 6 " + toBundle(pendingInfo.mBundleInfo.map));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logInfo("--------------not should show it");
        }

        return intent;
    }

    /**
     * pendingInfo must be non-null, since its flag is read after buildIntent returns. With request
     * code 0, Intents differing only in extras resolve to the same system PendingIntent, and flag
     * governs how an existing one is treated.
     */
    public static PendingIntent toPendingActivity(Context context, PendingInfo pendingInfo, String packageName) {


        return PendingIntent.getActivity(context, 0, buildIntent(pendingInfo, packageName), pendingInfo.flag);
    }

    /**
     * Wraps the one rebuilt Intent as an activity, a service and a broadcast under a single random
     * request code from 0 to 99. FLAG_UPDATE_CURRENT overwrites the extras of any matching
     * existing PendingIntent, so two calls drawing the same code, e.g. 42, share PendingIntents
     * for equal Intents.
     */
    public static List<PendingIntent> toPendingIntents(Context context, PendingInfo pendingInfo, String packageName) {

        Intent in = buildIntent(pendingInfo, packageName);
        List<PendingIntent> mPendings = new ArrayList<PendingIntent>();
        int id = new Random().nextInt(100);
        mPendings.add(PendingIntent.getActivity(context, id, in, PendingIntent.FLAG_UPDATE_CURRENT));
        mPendings.add(PendingIntent.getService(context, id, in, PendingIntent.FLAG_UPDATE_CURRENT));
        mPendings.add(PendingIntent.getBroadcast(context, id, in, PendingIntent.FLAG_UPDATE_CURRENT));

        return mPendings;
    }

    /**
     * The first instanceof test that succeeds picks the Bundle setter, so the order of tests
     * matters; e.g. a String takes the CharSequence branch. A null bundle, an empty key, a null
     * value or a type matching no test adds nothing.
     */
    private static void putValue(Bundle bundle, String key, Object value) {

        if(bundle == null || TextUtils.isEmpty(key) || value == null)
            return;

        if(value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof boolean[]) {
            bundle.putBooleanArray(key, (boolean[]) value);
        } else if (value instanceof Byte) {
            bundle.putByte(key, (Byte) value);
        } else if (value instanceof byte[]) {
            bundle.putByteArray(key, (byte[]) value);
        } else if (value instanceof Character) {
            bundle.putChar(key, (Character) value);
        } else if (value instanceof char[]) {
            bundle.putCharArray(key, (char[]) value);
        } else if (value instanceof CharSequence) {
            bundle.putCharSequence(key, (CharSequence) value);
        } else if (value instanceof CharSequence[]) {
            bundle.putCharSequenceArray(key, (CharSequence[]) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof double[]) {
            bundle.putDoubleArray(key, (double[]) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof float[]) {
            bundle.putFloatArray(key, (float[]) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof int[]) {
            bundle.putIntArray(key, (int[]) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof long[]) {
            bundle.putLongArray(key, (long[]) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else if (value instanceof Short) {
            bundle.putShort(key, (Short) value);
        } else if (value instanceof short[]) {
            bundle.putShortArray(key, (short[]) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof String[]) {
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof ArrayList) {
            ArrayList list = (ArrayList) value;
            try {
                Method method = list.getClass().getMethod("get");
                Class clazz = method.getReturnType();
                if(clazz == CharSequence.class) {
                    bundle.putCharSequenceArrayList(key, (ArrayList<CharSequence>) value);
                } else if(clazz == Integer.class) {
                    bundle.putIntegerArrayList(key, (ArrayList<Integer>) value);
                } else if(clazz == String.class) {
                    bundle.putStringArrayList(key, (ArrayList<String>) value);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Holds the flattened extras: plain values plus nested HashMaps for inner bundles. Java
     * serialization of it succeeds only if every stored value is itself serializable.
     */
    public static class BundleInfo implements Serializable {
        public static final long serialVersionUID = -1L;
        public Map<String, Object> map;
        public BundleInfo () {
            map = new HashMap<String, Object>();
        }

        /**
         * Entries appear in HashMap iteration order, not the order the extras were read.
         */
        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder("BundleInfo(      ");
            Set<String> keys = map.keySet();
            for (String key : keys) {
                sb.append(key)
                        .append(":")
                        .append(map.get(key))
                        .append(", ");
            }
            sb.append("      )");
            return sb.toString();
        }
    }

    /**
     * Snapshot of one Intent, filled by parsePendingInfo and read back by buildIntent. flag is 0
     * unless a caller sets it, and toPendingActivity passes it on as the PendingIntent flags.
     */
    public static class PendingInfo implements Serializable {
        public static final long serialVersionUID = -1L;
        public int flag;
        public String action;
        public String compClassName;
        public BundleInfo mBundleInfo;
        public List<String> categorys;
        public String type;
        public String dataString;
        public String scheme;
        public String packageName;


        /**
         * Starts with an empty BundleInfo so parsePendingInfo can fill mBundleInfo.map without a
         * null check.
         */
        public PendingInfo() {
            mBundleInfo = new BundleInfo();
        }

        @Override
        public String toString() {
            return new StringBuilder("    PendingInfo ,")
                    .append("action : ")
                    .append(action)
                    .append(",compClassName : ")
                    .append(compClassName)
                    .append(",flag : ")
                    .append(flag)
                    .append(",mBundleInfo : ")
                    .append(mBundleInfo)
                    .append(",categorys : ")
                    .append(categorys)
                    .append(",type : ")
                    .append(type)
                    .append(",dataString : ")
                    .append(dataString)
                    .append(",scheme : ")
                    .append(scheme)
                    .append("    ").toString();
        }
    }
}
