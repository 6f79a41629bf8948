/*
 * Zips the log file SLog writes and uploads it, with a file id, through ApiManager.syncUpload, on
 * its own thread. It reports the outcome through OnResponseListener. Callbacks are posted to a
 * Handler made in the constructor, so they run on the constructing thread, while start() keeps the
 * zip and upload off that thread.
 */
package com.ixdarex.android.api;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdarex.android.util.SLog;
import com.ixdarex.android.util.ZipUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadLog extends Thread {

    public interface OnResponseListener {
        void onSuccess();
        void onFail();
    }

    private final Handler mHandler;
    private final Context mContext;
    private final OnResponseListener mListener;
    private String mFileId = null;

    public UploadLog(Context ctx, String fileId, OnResponseListener listener) {
        mContext = ctx;
        mListener = listener;
        // A Handler made with no arguments binds to the current thread's Looper, so construct this
        // object on a thread that has one.
        mHandler = new Handler();
        mFileId = fileId;
    }

    @Override
    public void run() {
        super.run();

        File logFile = new File(SLog.logDir+ File.separator + "log.txt");
        if (!logFile.exists()) {
            // do not have log, success
            if (mListener != null) {
                mHandler.post(() -> mListener.onSuccess());
            }
            return;
        }
        // On Android 11 (API R) and later the zip goes to the app's external cache directory; on
        // earlier versions it goes to the external storage root. A millisecond timestamp names the
        // archive.
        String targetDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? mContext.getExternalCacheDir().getPath() : Environment.getExternalStorageDirectory().getAbsolutePath();
        String targetPath = targetDir+ File.separator+System.currentTimeMillis()+".zip";
        SLog.d("target zip path="+targetPath);
        if (!prepareLog(logFile.getAbsolutePath(), targetPath)) {
            // zip log file error
            mHandler.post(() -> mListener.onFail());
            SLog.d("zip log error");
            return;
        }

        Map<String, String> headers = new HashMap<>();
        Map<String, File> files = new HashMap<>();
        // A null or empty file id is sent as an empty string, so the id field is always present.
        headers.put("id", TextUtils.isEmpty(mFileId) ? "" : mFileId);
        files.put("log", new File(targetPath));

        // The blocking call is fine because this runs on the worker thread. An empty result means
        // syncUpload caught an exception.
        String result = ApiManager.syncUpload(this, Urls.PostFeedback2, headers, files);
        SLog.d("feedback upload: result code="+result);
        if (!TextUtils.isEmpty(result)) {
            mHandler.post(() -> {
                int status = 0;
                try {
                    status = JSONObject.parseObject(result).getIntValue("Status");
                } catch (JSONException e) {
                    // not JSON: the status stays 0, a failure
                }
                // Only a Status of 1 counts as success; fastjson's getIntValue gives 0 when the
                // field is missing.
                if (status == 1) {
                    mListener.onSuccess();
                } else {
                    mListener.onFail();
                }
            });
        } else {
            mHandler.post(() -> mListener.onFail());
        }

        // The zip is deleted whatever the outcome. The listener calls are only posted, so they may
        // run after this point.
        File zipFile = new File(targetPath);
        if (zipFile.exists()) {
            zipFile.delete();
        }
    }

    /**
     * Zips a single file or a folder to targetPath. Any exception returns false, which run reports
     * as onFail.
     */
    private boolean prepareLog(String sourceDirOrFile, String targetPath) {
        try {
            ZipUtil.zipFolder(sourceDirOrFile, targetPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
