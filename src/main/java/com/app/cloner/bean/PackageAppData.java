/*
 * Tile data for a package installed in the virtual space, built from the engine's
 * InstalledAppInfo. The label and icon are loaded through the host PackageManager from the user 0
 * ApplicationInfo. Every tile action is allowed, and callers set the loading and first-open flags
 * on the public fields. clone() makes a shallow copy, so the copy shares the same Drawable.
 */
package com.app.cloner.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.elrozo.virtual.remote.InstalledAppInfo;

/**
 * A package of the virtual space as its user 0 tile, with the label and icon of the installed app.
 */
public class PackageAppData implements AppData, Cloneable {
    public String packageName;
    public String name;
    public Drawable icon;
    public boolean isLoading;
    public boolean isFirstOpen;

    public PackageAppData(Context context, InstalledAppInfo info) {
        packageName = info.packageName;
        PackageManager pm = context.getPackageManager();
        // When the engine returns no ApplicationInfo for user 0, the package name is used as the
        // label and the icon stays null.
        ApplicationInfo ai = info.getApplicationInfo(0);
        if (ai != null) {
            name = ai.loadLabel(pm).toString();
            icon = ai.loadIcon(pm);
        } else {
            name = packageName;
        }
    }

    @Override
    public PackageAppData clone() {
        try {
            return (PackageAppData) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; wrapping the exception
            // only satisfies the checked-exception rule.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean canLaunch() {
        return true;
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    @Override
    public boolean canReorder() {
        return true;
    }

    @Override
    public boolean canCreateShortcut() {
        return true;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean isFirstOpen() {
        return isFirstOpen;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }
}
