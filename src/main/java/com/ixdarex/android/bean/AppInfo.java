/*
 * Describes an app entry and lazily resolves its icon and APK path from the package manager.
 * Subclasses override getName and canReorder to make fixed entries.
 */
package com.ixdarex.android.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class AppInfo {
    public int cloneCount;
    public int iconId;
    public CharSequence name;
    public Drawable icon;
    public String packageName;
    public String path;
    public boolean fastOpen;

    /**
     * The icon is cached after the first successful lookup. Any exception is printed and leaves
     * icon null, so the lookup repeats on the next call.
     */
    public Drawable getIcon(Context context) {
        if (icon == null) {
            try {
                icon = context.getPackageManager().getApplicationIcon(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return icon;
    }
    /**
     * name must be set; a null name throws NullPointerException here.
     */
    public String getName() {
        return name.toString();
    }

    /**
     * An explicit path wins, then publicSourceDir, then sourceDir. An unknown package yields "",
     * and nothing is cached.
     */
    public String getPath(Context context) {
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        PackageManager manager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = manager.getPackageInfo(packageName, 0)
                    .applicationInfo;

            if (applicationInfo.publicSourceDir != null) {
                return applicationInfo.publicSourceDir;
            }
            return applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean canReorder() {
        return true;
    }
}
