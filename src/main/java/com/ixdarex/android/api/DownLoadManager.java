/*
 * Downloads a file from a URL into files/download through ApiManager, then opens it in the system
 * package installer through a FileProvider content URI. start() is the only entry point. The
 * optional callback gets onSuccess after the installer has been started, or onFail after a
 * download error, which is also logged with the URL.
 */
package com.ixdarex.android.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ixdarex.android.util.MLog;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * Downloads an update APK into the app's own storage and hands it to the system installer.
 */
public class DownLoadManager {

    public interface DownloadCallBack {
        void onSuccess();

        void onFail();
    }

    private final Context mContext;
    private final String mUrl;
    private final DownloadCallBack mCallBack;

    public DownLoadManager(Context context, String url) {
        this(context, url, null);
    }

    public DownLoadManager(Context context, String url, DownloadCallBack callBack) {
        mContext = context;
        mUrl = url;
        mCallBack = callBack;
    }

    public void start() {
        File dir = new File(mContext.getFilesDir(), "download");
        // The directory is made before the download so the target path exists; mkdirs does nothing
        // if it is already there.
        dir.mkdirs();
        ApiManager.asyncDownloadFile(this, mUrl, dir.getPath(), new FileCallback() {
            @Override
            public void onSuccess(File targetFile) {
                // install runs before the callback, so if install throws, onSuccess is not called.
                install(targetFile);
                if (mCallBack != null) {
                    mCallBack.onSuccess();
                }
            }

            @Override
            public void onError(Response<File> response) {
                MLog.e("DownLoadManager", "download failed: " + mUrl);
                if (mCallBack != null) {
                    mCallBack.onFail();
                }
            }
        });
    }

    private void install(File apk) {
        // The authority is the package name plus .fileprovider; getUriForFile throws
        // IllegalArgumentException if no provider with that authority covers the download
        // directory.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
