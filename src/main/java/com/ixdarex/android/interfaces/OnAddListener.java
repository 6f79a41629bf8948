/*
 * Callback that receives one AppInfo of this package's bean type when an app is added.
 */
package com.ixdarex.android.interfaces;

import com.ixdarex.android.bean.AppInfo;

public interface OnAddListener {
    void onAdd(AppInfo appInfo);
}
