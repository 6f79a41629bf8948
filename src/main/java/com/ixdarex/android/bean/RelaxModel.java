/*
 * Fixed list entry that cannot be reordered, labelled "Relax". Its no-argument getIcon returns
 * ic_add through the stored context, alongside the inherited getIcon(Context).
 */
package com.ixdarex.android.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixdarex.android.R;

public class RelaxModel extends AppInfo {


    private final Context mContext;

    public RelaxModel(Context context) {
        mContext = context;
    }

    public Drawable getIcon() {
        return mContext.getResources().getDrawable(R.mipmap.ic_add);
    }

    @Override
    public String getName() {
        return "Relax";
    }

    @Override
    public boolean canReorder() {
        return false;
    }
}
