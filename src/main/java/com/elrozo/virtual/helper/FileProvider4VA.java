/*
 * Extends the AndroidX file provider, logging when it is created and, once provider info is
 * attached, writing true into the mExported field through a mirror reflection handle so the
 * provider counts as exported. A private helper dumps public fields for debugging.
 */
package com.elrozo.virtual.helper;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;

import mirror.android.content.ContentProvider;

public class FileProvider4VA extends FileProvider {
    @Override
    public boolean onCreate() {
        // The superclass result is returned unchanged; logging happens only after superclass
        // setup.
        boolean res = super.onCreate();

        Log.i("ROM_DEBUG", "Enter FileProvider4VA.onCreate.");

        return res;
    }

    // 在 attachInfo 之后将 mExported 强制置为 true，使此 provider 按已导出处理
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Skipping the write when the mirror handle is null keeps attachInfo from throwing.
        if (ContentProvider.mExported != null) {
            ContentProvider.mExported.set(this, true);
        }
    }

    // 调试用：打印 ContentProvider 的全部公有字段
    private void printAllField() {
        // getFields returns only public fields, inherited ones included; an access failure is
        // printed and the loop moves on.
        for (Field field : android.content.ContentProvider.class.getFields()) {
            try
            {
                Log.i("ROM_DEBUG", "[" + field.getName() + "]" + field.get(this));
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
    }
}
