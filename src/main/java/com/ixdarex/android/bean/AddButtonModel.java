/*
 * Fixed list entry that cannot be reordered, labelled "Add app", drawing the ic_add icon through
 * the context it stores.
 */
package com.ixdarex.android.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixdarex.android.R;

public class AddButtonModel extends AppInfo {
    private final Context mContext;

    public AddButtonModel(Context context) {

        mContext = context;
    }

    @Override
    public boolean canReorder() {
        return false;
    }


    /**
     * This is a no-argument overload, so callers of the inherited getIcon(Context) still get the
     * parent's package lookup.
     */
    public Drawable getIcon() {
        return mContext.getResources().getDrawable(R.mipmap.ic_add);
    }

    @Override
    public String getName() {
        return "Add app";
    }
}
