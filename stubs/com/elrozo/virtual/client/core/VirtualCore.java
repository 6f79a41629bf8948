// Stand-in for the virtual-space engine's VirtualCore (not the real engine): keeps in memory which
// device app is installed from which APK path for which virtual user ids; shortcuts are launcher broadcasts.
package com.elrozo.virtual.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elrozo.virtual.os.VUserManager;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.remote.InstalledAppInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class VirtualCore {

    /** Extra of launch and shortcut intents: the virtual user id the clone runs as. */
    public static final String EXTRA_USER_ID = "com.elrozo.virtual.extra.USER_ID";

    private static final VirtualCore sInstance = new VirtualCore();

    private Context context;
    /** Package name -> APK path, in install order. */
    private final Map<String, String> apkPaths = new LinkedHashMap<>();
    private final Map<String, TreeSet<Integer>> users = new HashMap<>();

    public interface OnEmitShortcutListener {
        String getName(String originName);

        Bitmap getIcon(Bitmap originIcon);
    }

    public static VirtualCore get() {
        return sInstance;
    }

    /** Starts an empty virtual space on this context; only user 0 exists. */
    public synchronized void startup(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        apkPaths.clear();
        users.clear();
        VUserManager.get().reset();
    }

    public Context getContext() {
        return context;
    }

    public synchronized List<InstalledAppInfo> getInstalledApps(int flags) {
        List<InstalledAppInfo> list = new ArrayList<>();
        for (String pkg : apkPaths.keySet()) {
            list.add(getInstalledAppInfo(pkg, flags));
        }
        return list;
    }

    public synchronized InstalledAppInfo getInstalledAppInfo(String pkg, int flags) {
        TreeSet<Integer> set = users.get(pkg);
        if (set == null) {
            return null;
        }
        int[] ids = new int[set.size()];
        int i = 0;
        for (int id : set) {
            ids[i++] = id;
        }
        return new InstalledAppInfo(pkg, apkPaths.get(pkg), ids);
    }

    public synchronized boolean isPackageLaunchable(String pkg) {
        return users.containsKey(pkg) && context.getPackageManager().getLaunchIntentForPackage(pkg) != null;
    }

    public synchronized boolean isAppInstalledAsUser(int userId, String pkg) {
        TreeSet<Integer> set = users.get(pkg);
        return set != null && set.contains(userId);
    }

    /** Installs for user 0 the device app whose APK is at apkPath. */
    public synchronized InstallResult installPackage(String apkPath, int flags) {
        InstallResult res = new InstallResult();
        if (apkPath == null || !new File(apkPath).exists()) {
            res.error = "APK not found: " + apkPath;
            return res;
        }
        for (ApplicationInfo ai : context.getPackageManager().getInstalledApplications(0)) {
            if (apkPath.equals(ai.sourceDir) || apkPath.equals(ai.publicSourceDir)) {
                apkPaths.put(ai.packageName, apkPath);
                users.computeIfAbsent(ai.packageName, k -> new TreeSet<>()).add(0);
                res.isSuccess = true;
                res.packageName = ai.packageName;
                return res;
            }
        }
        res.error = "No app on the device has the APK " + apkPath;
        return res;
    }

    public synchronized boolean installPackageAsUser(int userId, String pkg) {
        TreeSet<Integer> set = users.get(pkg);
        if (set == null || VUserManager.get().getUserInfo(userId) == null) {
            return false;
        }
        set.add(userId);
        return true;
    }

    public synchronized void preOpt(String pkg) throws IOException {
        if (!users.containsKey(pkg)) {
            throw new IOException("Not installed: " + pkg);
        }
    }

    /** Removes the package for that user; the package goes when no user is left. */
    public synchronized boolean uninstallPackageAsUser(String pkg, int userId) {
        TreeSet<Integer> set = users.get(pkg);
        if (set == null || !set.remove(userId)) {
            return false;
        }
        if (set.isEmpty()) {
            users.remove(pkg);
            apkPaths.remove(pkg);
        }
        return true;
    }

    /** The device's launch intent for a clone installed for userId, else null. */
    public synchronized Intent getLaunchIntent(String pkg, int userId) {
        if (!isAppInstalledAsUser(userId, pkg)) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        return intent == null ? null : intent.putExtra(EXTRA_USER_ID, userId);
    }

    /** Broadcasts INSTALL_SHORTCUT for a clone installed for userId. */
    public synchronized void createShortcut(int userId, String pkg, OnEmitShortcutListener listener) {
        if (!isAppInstalledAsUser(userId, pkg)) {
            return;
        }
        emitShortcut("com.android.launcher.action.INSTALL_SHORTCUT", userId, pkg, listener);
    }

    /** Broadcasts UNINSTALL_SHORTCUT; works after the clone is uninstalled. */
    public synchronized void removeShortcut(int userId, String pkg, Intent splash, OnEmitShortcutListener listener) {
        emitShortcut("com.android.launcher.action.UNINSTALL_SHORTCUT", userId, pkg, listener);
    }

    private void emitShortcut(String action, int userId, String pkg, OnEmitShortcutListener listener) {
        PackageManager pm = context.getPackageManager();
        String name = pkg;
        Bitmap icon = null;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            name = ai.loadLabel(pm).toString();
            icon = toBitmap(ai.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (listener != null) {
            name = listener.getName(name);
            icon = listener.getIcon(icon);
        }
        Intent target = pm.getLaunchIntentForPackage(pkg);
        if (target == null) {
            target = new Intent(Intent.ACTION_MAIN).setPackage(pkg);
        }
        target.putExtra(EXTRA_USER_ID, userId);
        Intent intent = new Intent(action)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        if (icon != null) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        }
        context.sendBroadcast(intent);
    }

    private static Bitmap toBitmap(Drawable d) {
        if (d == null) {
            return null;
        }
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap();
        }
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, c.getWidth(), c.getHeight());
        d.draw(c);
        return b;
    }
}
