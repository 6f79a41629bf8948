/*
 * Runs as its own thread: it zips the log file, uploads it with an id through ApiManager's
 * blocking upload, and reports the outcome to the listener. The Handler is created in the
 * constructor, so results reach the listener on the thread that built the task, and that thread
 * must have a Looper. The temporary zip is deleted after each upload attempt.
 */
package com.app.cloner.api;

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

/**
 * 提交log
 */
public class UploadLog extends Thread {
    private final Handler mHandler;

    private final Context mContext;
    private final OnResponseListener mListener;


    public interface OnResponseListener{
        void onSuccess();
        void onFail();
    }

    /**
     * This is sent as the "id" field; null or empty is sent as an empty string.
     */
    private String mFileId = null;


    public UploadLog(Context context, String fileId, OnResponseListener listener) {
        mContext = context;
        mListener = listener;
        mHandler = new Handler();
        mFileId = fileId;
    }

    @Override
    public void run() {
        super.run();
        File logFile = new File(SLog.logDir + File.separator +  "log.txt");
        // A missing log file counts as success, reported through the handler like every result.
        if(!logFile.exists()) {
            if(mListener != null) {
                mHandler.post(()->mListener.onSuccess());
            }
            return;
        }
        // From Android R onward the zip goes to the app's external cache dir, and on older
        // versions to the external storage root. It is named by the current millis, as in
        // <millis>.zip.
        String targetZipPath = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? mContext.getExternalCacheDir().getPath() : Environment.getExternalStorageDirectory().getAbsolutePath()) + File.separator + System.currentTimeMillis() + ".zip";
        SLog.d("target zip path=" + targetZipPath);
        // If zipping fails, failure is reported and no upload happens.
        if(!prepareLog(logFile.getAbsolutePath(), targetZipPath)) {
            mHandler.post(()->mListener.onFail());
            SLog.d("zip log error");
            return;
        }
        Map<String, String> params = new HashMap<>();
        Map<String, File> files = new HashMap<>();
        params.put("id", TextUtils.isEmpty(mFileId) ? "" : mFileId);
        files.put("log", new File(targetZipPath));
        // Blocks this thread; an empty result means the request failed or the reply had no body.
        String result = ApiManager.syncUpload(this, Urls.PostFeedback2, params, files);

        SLog.d("feedback upload: result code=" + result);
        if (!TextUtils.isEmpty(result)) {
            mHandler.post(()->{
                // A response with no "Status" field, or one that is not JSON, counts as a failure.
                int code = 0;
                try {
                    code = JSONObject.parseObject(result).getIntValue("Status");
                } catch (JSONException e) {
                    // not JSON: the code stays 0, a failure
                }
                // A Status of 1 is the only success.
                if(code == 1) {
                    mListener.onSuccess();
                } else {
                    mListener.onFail();
                }
            });
        } else {
            mHandler.post(()->mListener.onFail());
        }

        // This runs after every upload attempt, whatever the result, while the posted callbacks
        // run on the handler's thread.
        File zipFile = new File(targetZipPath);
        if (zipFile.exists()) {
            zipFile.delete();
        }
    }

    /**
     * Returns false on any exception from zipping, so run() can report failure.
     */
    private boolean prepareLog(String logPath, String targetZipPath) {
        try {
            ZipUtil.zipFolder(logPath, targetZipPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
