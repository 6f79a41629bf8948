/*
 * Holds an app entry's name, package, icon and APK path, and looks the icon and path up in the
 * PackageManager when they are not set.
 */
package com.app.cloner.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class AppInfo {
    public CharSequence name;
    /**
     * 包名
     */
    public String packageName;

    /**
     * 图标ID
     */
    public int iconId;

    /**
     * 图标
     */
    public Drawable icon;

    /**
     * apk的文件路径
     */
    public String path;

    public int cloneCount;

    public boolean fastOpen;

    public Drawable getIcon(Context context) {
        // Only the icon is cached; on a failed lookup it stays null and is looked up again next
        // call.
        if(icon == null) {
            try {
                icon = context.getPackageManager().getApplicationIcon(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return icon;
    }


    public String getPath(Context context) {
        // A preset path wins; a looked-up path is returned but never stored.
        if(!TextUtils.isEmpty(path)) {
            return path;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            ApplicationInfo ai = info.applicationInfo;
            // publicSourceDir is used first, with sourceDir as the fallback.
            return ai.publicSourceDir != null ? ai.publicSourceDir : ai.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An unknown package gives an empty string, not null.
        return "";
    }
}
