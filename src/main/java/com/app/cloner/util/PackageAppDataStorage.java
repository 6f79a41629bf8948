package com.app.cloner.util;

import com.app.cloner.bean.PackageAppData;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.ixdarex.android.ClonerApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one PackageAppData per package of the virtual space.
 */
public class PackageAppDataStorage {
    private static final PackageAppDataStorage STORAGE = new PackageAppDataStorage();
    private final Map<String, PackageAppData> packageDataMap = new HashMap<>();

    public static PackageAppDataStorage get() {
        return STORAGE;
    }

    /**
     * The data of an installed package, or null when the package is not in the virtual space.
     */
    public synchronized PackageAppData acquire(String packageName) {
        PackageAppData data = packageDataMap.get(packageName);
        if (data == null) {
            InstalledAppInfo info = VirtualCore.get().getInstalledAppInfo(packageName, 0);
            if (info == null) {
                return null;
            }
            data = new PackageAppData(ClonerApplication.getApp(), info);
            packageDataMap.put(packageName, data);
        }
        return data;
    }
}
