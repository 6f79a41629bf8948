// Stand-in for the virtual-space engine's GmsSupport (not the real engine): copies the device's
// Google apps into the virtual space.
package com.elrozo.virtual;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elrozo.virtual.client.core.VirtualCore;

public class GmsSupport {

    private static final String GMS = "com.google.android.gms";
    private static final String[] GAPPS = {GMS, "com.android.vending"};

    public static boolean isOutsideGoogleFrameworkExist() {
        return deviceApp(GMS) != null;
    }

    /** Installs each Google app the device has for userId. */
    public static void installGApps(int userId) {
        VirtualCore core = VirtualCore.get();
        for (String pkg : GAPPS) {
            ApplicationInfo ai = deviceApp(pkg);
            if (ai == null) {
                continue;
            }
            if (core.getInstalledAppInfo(pkg, 0) == null && !core.installPackage(ai.sourceDir, 0).isSuccess) {
                continue;
            }
            core.installPackageAsUser(userId, pkg);
        }
    }

    private static ApplicationInfo deviceApp(String pkg) {
        try {
            return VirtualCore.get().getContext().getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
