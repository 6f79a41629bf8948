/*
 * Static Android helpers for unit conversion, starting screens, toasts, package queries, a
 * per-install id and reading assets. Most keep no state. The double-tap guard shares one timestamp
 * among all its callers, and the install id is stored through SpUtil so later calls return the
 * same value.
 */
package com.ixdarex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Toast;

import com.ixdarex.android.db.SpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class UtilTool {
    /**
     * Time of the latest isFastClick call. It starts at 0, so the first call is never reported as
     * fast.
     */
    private static long lastClickTime;

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds to nearest: at density 2.0, 10.3 dp gives 20.6 +
        // 0.5 = 21.1, so 21 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static void startAct(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * Opens the screen and closes the current one.
     */
    public static void startActJump(Activity activity, Class<?> cls) {
        startAct(activity, cls);
        // Finishing right after the start removes this screen, so Back does not return to it.
        activity.finish();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when called again within 500 ms of the last call.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        // The time is stored even when a tap is rejected, so taps every 300 ms keep counting as
        // fast after the first one.
        lastClickTime = now;
        return fast;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Google Play is there when the device has the Play Store package.
     */
    public static boolean googleAviliable(Context context) {
        return isAppInstalled(context, "com.android.vending");
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is rethrown as an unchecked
            // IllegalStateException, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersion(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * A random id made on first use and kept in the preferences.
     */
    public static String getUniqueid(Context context) {
        String id = SpUtil.getString(context, "uniqueId", "");
        // An empty value, which is also what the default gives when the key is absent, creates a
        // new UUID. That UUID is saved, so it is returned on every later call.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SpUtil.putString(context, "uniqueId", id);
        }
        return id;
    }

    /**
     * The text of an asset file, or "" when it cannot be read.
     */
    public static String getFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // The bytes are collected first and decoded as UTF-8 once, so a multi-byte character
            // split across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, whether a missing file or a read error, yields an empty string instead
            // of an exception.
            e.printStackTrace();
            return "";
        }
    }
}
