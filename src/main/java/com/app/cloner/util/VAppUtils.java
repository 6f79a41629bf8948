/*
 * Lists the non-system packages installed on the device, leaving out this app, as AppInfo entries
 * holding the package name, the label and the APK path.
 */
package com.app.cloner.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.app.cloner.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class VAppUtils {

    /**
     * The apps the user installed on the device, this app left out.
     */
    public static List<AppInfo> getInstalledAppList(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> list = new ArrayList<>();
        for (PackageInfo pkg : pm.getInstalledPackages(0)) {
            ApplicationInfo ai = pkg.applicationInfo;
            // Packages without an ApplicationInfo are skipped, as are packages flagged
            // FLAG_SYSTEM.
            if (ai == null || (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || pkg.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.packageName = pkg.packageName;
            info.name = ai.loadLabel(pm);
            // publicSourceDir is used when set; otherwise sourceDir.
            info.path = ai.publicSourceDir != null ? ai.publicSourceDir : ai.sourceDir;
            list.add(info);
        }
        return list;
    }
}
