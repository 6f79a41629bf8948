/*
 * Wraps the app's network calls. syncUpload blocks for a multipart POST and returns the body text.
 * asyncDownloadFile saves a URL's file and passes OkGo's events on to the app's own FileCallback.
 * getMessageInfo asks the update endpoint for an UpdateBean, and getAgreementProtocol posts a JSON
 * body through OkHttpClientManager. Only syncUpload returns a value; the other methods report
 * through callbacks.
 */
package com.ixdarex.android.api;

import android.content.Context;
import android.util.Log;

import com.ixdarex.android.bean.BasicBean;
import com.ixdarex.android.bean.UpdateBean;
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

import org.json.JSONObject;

public class ApiManager {

    /**
     * Sent as ProductId in the agreement request.
     */
    public static final int PRODUCT_ID = 135;

    /**
     * Blocks until the response arrives, so UploadLog calls it from its own thread. Returns the
     * body text, or an empty string on any exception, which callers read as failure.
     */
    public static String syncUpload(Object tag, String url, Map<String, String> headers, Map<String, File> files) {
        PostRequest request = OkGo.post(url).tag(tag).isMultipart(true).converter(new StringConvert());
        // Each entry of headers goes into the multipart body as a form field, not as an HTTP
        // header.
        for (String key : headers.keySet()) {
            request.params(key, headers.get(key));
        }

        for (String key : files.keySet()) {
            request.params(key, files.get(key));
        }

        try {
            Response<String> response = (Response<String>) request.adapt().execute();
            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static void asyncDownloadFile(Object tag, String url, String targetDir, FileCallback callback) {
        GetRequest request = OkGo.get(url).tag(tag);
        int pos = url.lastIndexOf("/");
        final String filename = url.substring(pos+1);
        request.execute(new com.lzy.okgo.callback.FileCallback(targetDir, filename) {
            @Override
            public void onSuccess(Response<File> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onError(Response<File> response) {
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

    public static void getMessageInfo(Context mContext, CommCallback<UpdateBean> callback) {
        // The query holds a fixed type 80 and channel 10000, plus this app's version code and
        // package name. The params map stays empty, so all input travels in the URL.
        String url = Urls.UPDATE_URL
                +"?type="
                +"80"
                +"&appver="
                +UtilTool.getVersionCode(mContext)
                +"&chanleid="
                +10000
                +"&packagename="
                +mContext.getPackageName();
        HashMap<String, Object> params = new HashMap<>();
        LogLess.$i(url+" ----> ");

        MyHttpUtils.build().url(url).addParams(params).setJavaBean(UpdateBean.class).onExecuteByPost(callback);
    }

    public static void getAgreementProtocol(Context mContext, OkHttpClientManager.OnResponseListener listener) {
        String url = ApiUrls.AGREEMENT_PROTOCAL;
        try{
            JSONObject param = new JSONObject();
            BasicBean basicInformation = new BasicBean(mContext);


            param.put("ProductId", PRODUCT_ID);
            param.put("ChannelId", basicInformation.Channel);
            param.put("InnerVersion", basicInformation.versionCode);
            param.put("UserUnionId", basicInformation.uniqueId);


            Log.i("ROM_DEBUG", "getAgreementProtocol-params->" + param.toString());
            // Errors from building the JSON or from postAsyn land in the catch below, which only
            // logs them, so in that case the listener hears nothing.
            OkHttpClientManager.postAsyn(url, param.toString(), listener);
        } catch (Exception e) {
            Log.e("ROM_DEBUG", "Exception: " + e.toString());
            e.printStackTrace();
        }
    }
}
