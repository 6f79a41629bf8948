/*
 * Wraps the app's network calls: a blocking multipart upload that returns the reply text, an
 * asynchronous file download that passes its results to the app's FileCallback, and an update-info
 * query whose reply becomes an UpdateBean. The methods share no state.
 */
package com.app.cloner.api;

import android.content.Context;

import com.app.cloner.bean.UpdateBean;
import com.ixdarex.android.myHttpUtil.MyHttpUtils;
import com.ixdarex.android.myHttpUtil.bean.CommCallback;
import com.ixdarex.android.util.UtilTool;
import com.jayfeng.lesscode.core.LogLess;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApiManager {

    /**
     * Blocks until the reply arrives, so callers must be off the main thread. Any exception gives
     * an empty string. params and files are read before the try, so neither may be null.
     */
    public static String syncUpload(Object tag, String url, Map<String, String> params, Map<String, File> files) {
        PostRequest<String> request = OkGo.<String>post(url)
                .tag(tag)
                .isMultipart(true).converter(new StringConvert());

        for (String s : params.keySet()) {
            request.params(s, params.get(s));
        }

        for (String s : files.keySet()) {
            request.params(s, files.get(s));
        }

        try {
            return request.adapt().execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


    }

    public static void asyncDownloadFile(Object tag, String url, String destFileDir, FileCallback callback) {
        // The saved name is the text after the last slash, so .../dl/app.apk becomes app.apk in
        // destFileDir. A URL with no slash gives -1 + 1 = 0 and keeps the whole URL.
        OkGo.<File>get(url).tag(tag).execute(new com.lzy.okgo.callback.FileCallback(destFileDir, url.substring(url.lastIndexOf("/") + 1)) {
            @Override
            public void onSuccess(Response<File> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onError(Response<File> response) {
                // The library's own error and progress handling runs first, then the result goes
                // to the app's callback.
                super.onError(response);
                callback.onError(response);
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                callback.onProgress(progress);
            }
        });
    }

    public static void getMessageInfo(Context context, CommCallback<UpdateBean> callback) {
        String url = Urls.UPDATE_URL + "?type=80&appver=" + UtilTool.getVersionCode(context) + "&chanleid=10000&packagename=" + context.getPackageName();
        HashMap<String, Object> map = new HashMap<>();
        LogLess.$i(url + " ----> ");
        // All parameters travel in the query string, so the body map stays empty.
        MyHttpUtils.build().url(url).addParams(map).setJavaBean(UpdateBean.class).onExecuteByPost(callback);
    }
}
