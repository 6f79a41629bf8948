/*
 * Static helpers: a first-use flag and agreement and protocol URLs stored through SpUtil under
 * fixed keys, a manifest meta-data lookup, version and id calls passed on to UtilTool, and
 * launching another installed app.
 */
package com.ixdarex.android.mult.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixdarex.android.db.SpUtil;
import com.ixdarex.android.util.UtilTool;

public class AppUtil {

    public static boolean getIsFirstUse(Context context) {
        // True until setIsFirstUse stores a value.
        return SpUtil.getBoolean(context, "isFirstUse", true);
    }

    public static void setIsFirstUse(Context context, boolean isFirstUse) {
        SpUtil.putBoolean(context, "isFirstUse", isFirstUse);
    }

    public static String getAgreement(Context context) {
        // Empty until setAgreement stores a URL; getProtocol likewise returns empty until
        // setProtocol is called.
        return SpUtil.getString(context, "agreement", "");
    }

    public static void setAgreement(Context context, String url) {
        SpUtil.putString(context, "agreement", url);
    }

    public static String getProtocol(Context context) {
        return SpUtil.getString(context, "protocol", "");
    }

    public static void setProtocol(Context context, String url) {
        SpUtil.putString(context, "protocol", url);
    }

    /**
     * The application meta-data value as text, or null when it is missing.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; a value of any type comes
            // back through toString, so an integer 5 is returned as "5".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // This app's own package is always installed, so this path only maps the checked
            // exception to the same null as a missing key.
            return null;
        }
    }

    public static String getVersion(Context context) {
        return UtilTool.getVersion(context);
    }

    public static int getVersionCode(Context context) {
        return UtilTool.getVersionCode(context);
    }

    public static String getUniqueid(Context context) {
        return UtilTool.getUniqueid(context);
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null for a package that is absent or has no launcher
        // activity; in that case nothing happens.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
