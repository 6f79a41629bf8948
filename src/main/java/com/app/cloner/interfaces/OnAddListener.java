/*
 * Callback that receives one AppInfo when an app is added.
 */
package com.app.cloner.interfaces;

import com.app.cloner.bean.AppInfo;

public interface OnAddListener {
    void onAdd(AppInfo appInfo);
}
