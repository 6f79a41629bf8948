/*
 * Holds one app's package, file and version details and resolves its icon on demand. When
 * isInstalled is 1 the icon comes from the archive at filePath; otherwise it comes from the
 * installed package. The first non-null result is cached.
 */
package com.ixdarex.android.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppBean {
    public Drawable appDrawable;
    public String packageName;
    public String appName;
    public String MD5;
    public String filePath;
    public String versionName;
    public int versionCode;
    public int isInstalled;
    public String appSize;
    public int jyvercode;
    public String clonePackage;
    public String installed_time;
    public String appLauncherClassName = "";

    /**
     * A null result is not cached, so a failed lookup is tried again on the next call.
     */
    public Drawable getAppIcon(Context context) {
        if (appDrawable != null) return appDrawable;
        PackageManager packageManager = context.getPackageManager();
        if (isInstalled == 1) {
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) return null;
            final ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing both source paths at the archive lets the package manager load the icon
            // resources from that file.
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            appDrawable= packageManager.getApplicationIcon(appInfo);
        } else {
            try {
                appDrawable=packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return appDrawable;
    }

}
