package com.app.cloner.util;

import com.app.cloner.bean.PackageAppData;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.ixdarex.android.ClonerApplication;

/**
 * Gives the tile data of packages in the virtual space.
 */
public class PackageAppDataStorage {
    /**
     * One shared instance, but acquire builds a new object on every call.
     */
    private static final PackageAppDataStorage STORAGE = new PackageAppDataStorage();

    public static PackageAppDataStorage get() {
        return STORAGE;
    }

    /**
     * The data of an installed package, or null when the package is not in the virtual space.
     */
    public PackageAppData acquire(String packageName) {
        // Looks at user 0 only. ClonerApplication.onCreate must have run first so getApp is set.
        InstalledAppInfo info = VirtualCore.get().getInstalledAppInfo(packageName, 0);
        return info == null ? null : new PackageAppData(ClonerApplication.getApp(), info);
    }
}
