/*
 * Wraps a PackageAppData with a user id so the same package shows as a separate tile for that
 * user. Every action is allowed. The icon is read from the wrapped data on each call, but the name
 * is copied once.
 */
package com.app.cloner.bean;

import android.graphics.drawable.Drawable;

/**
 * A package of the virtual space as the tile of another user id.
 */
public class MultiplePackageAppData implements AppData {
    public PackageAppData appInfo;
    public int userId;
    public String name;
    public boolean isLoading;
    public boolean isFirstOpen;

    public MultiplePackageAppData(PackageAppData appInfo, int userId) {
        this.appInfo = appInfo;
        this.userId = userId;
        // The name is copied here, so a later change to appInfo.name does not reach this tile,
        // while a changed icon does.
        this.name = appInfo.name;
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
        return appInfo.icon;
    }

    @Override
    public String getName() {
        return name;
    }
}
