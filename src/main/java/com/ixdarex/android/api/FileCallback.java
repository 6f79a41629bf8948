/*
 * Callback for ApiManager.asyncDownloadFile: only onSuccess must be implemented, while error and
 * progress default to doing nothing.
 */
package com.ixdarex.android.api;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

public abstract class FileCallback {
    public void onError(Response<File> response) {}
    public void onProgress(Progress progress) {}
    public abstract void onSuccess(File targetFile);
}
