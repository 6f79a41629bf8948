/*
 * A stand-alone "Add app" entry for an AppData list. It turns down launch, delete, reorder,
 * shortcut, loading and first-open by returning false for each, and it supplies a fixed add icon
 * and label.
 */
package com.app.cloner.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixdarex.android.R;

public class AddButtonModel implements AppData {
    private final Context mContext;

    public AddButtonModel(Context context) {
        mContext = context;
    }
    @Override
    public boolean canLaunch() {
        return false;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean canReorder() {
        return false;
    }

    @Override
    public boolean canCreateShortcut() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isFirstOpen() {
        return false;
    }

    @Override
    public Drawable getIcon() {
        // The drawable is loaded again on each call and never cached.
        return mContext.getResources().getDrawable(R.mipmap.ic_add);
    }

    @Override
    public String getName() {
        return "Add app";
    }
}
