/*
 * The contract for a home-grid tile: which actions it allows, its loading and first-open state,
 * and its icon and label.
 */
package com.app.cloner.bean;

import android.graphics.drawable.Drawable;

/**
 * One tile of the home grid.
 */
public interface AppData {
    boolean canLaunch();

    boolean canDelete();

    boolean canReorder();

    boolean canCreateShortcut();

    boolean isLoading();

    boolean isFirstOpen();

    Drawable getIcon();

    String getName();
}
