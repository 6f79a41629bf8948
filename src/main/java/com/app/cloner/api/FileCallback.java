/*
 * Gets download results from ApiManager; only onSuccess must be written, and the others do
 * nothing.
 */
package com.app.cloner.api;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

public abstract class FileCallback {

    public abstract void onSuccess(File file);

    public void onError(Response<File> response){}

    public void onProgress(Progress progress){}

}
