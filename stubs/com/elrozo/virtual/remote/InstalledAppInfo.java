// Stand-in for the virtual-space engine's InstalledAppInfo (not the real engine): a snapshot of one
// installed package.
package com.elrozo.virtual.remote;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elrozo.virtual.client.core.VirtualCore;

public class InstalledAppInfo {

    public String packageName;
    public String apkPath;
    private final int[] installedUsers;

    public InstalledAppInfo(String packageName, String apkPath, int[] installedUsers) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.installedUsers = installedUsers;
    }

    /** Sorted ascending. */
    public int[] getInstalledUsers() {
        return installedUsers.clone();
    }

    /** The device's ApplicationInfo (all users share one APK), or null if the device lacks it. */
    public ApplicationInfo getApplicationInfo(int userId) {
        try {
            return VirtualCore.get().getContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
