/*
 * Sends HTTP requests with OkHttp, with each method building its own client that uses 20-second
 * connect and read timeouts and no retry on connection failure. post blocks, then returns the body
 * or throws. postAsyn, getAsyn and _downloadAsyn enqueue the call and pass results from OkHttp's
 * worker thread to a Handler, which calls OnResponseListener on the thread that started the
 * request. downFile copies a URL to a local file using plain URLConnection, and getFileName picks
 * the file name for _downloadAsyn.
 */
package com.ixdarex.android.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpClientManager {

    /**
     * Content type of every request body built here; the JSON string is sent as given, encoded as
     * UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Result sink for the async methods. onSuccess gets the body text, or for _downloadAsyn the
     * saved file's absolute path. onFail gets an error message, or an empty string when none was
     * set.
     */
    public interface OnResponseListener{
        public void onSuccess(Object obj);
        public void onFail(String msg);
    }

    /**
     * Values of Message.what passed from the OkHttp callbacks to each method's Handler.
     */
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private static final int CONNECT_TIMEOUT = 20; //连接超时时间,秒
    private static final int READ_TIMEOUT = 20;    //读取超时时间,秒

    /**
     * Blocks the calling thread for the whole exchange. For a 2xx status it returns the body as a
     * string. Otherwise it closes the response and throws an IOException naming it, and network
     * errors also surface as IOException.
     */
    public static String post(String url, String json) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
    }

    /**
     * The Handler is created with no Looper argument, so it binds to the calling thread's Looper.
     * Call this from a thread that has one, such as the main thread, and the listener runs there.
     */
    public static void postAsyn(String url, String json, final OnResponseListener listener) throws IOException {

        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A message is sent only when listener is non-null, so listener needs no null
                // check here.
                switch (msg.what){
                    case SUCCESS:
                        listener.onSuccess(msg.obj.toString());
                        break;
                    case FAIL:
                        String error = "";
                        if (msg.obj != null) {
                            error = msg.obj.toString();
                        }
                        listener.onFail(error);
                        break;
                }
            }
        };

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Log.i("ROM_DEBUG", "before call mOkHttpClient.newCall");
        // enqueue returns at once. onFailure or onResponse then runs on an OkHttp thread, which is
        // why results go through the Handler instead of calling the listener directly.
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("ROM_DEBUG", "onFailure");
                if(null != listener){
                    Message message = handler.obtainMessage(FAIL);
                    // The exception message may be null; handleMessage then passes an empty string
                    // to onFail.
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("ROM_DEBUG", "onResponse");
                if(response.isSuccessful()){
                    // string() reads the whole body and closes it, so the body can be read only
                    // this once.
                    String result = response.body().string();
                    Log.i("onResponse", result);
                    if(null != listener){
                        Message message = handler.obtainMessage(SUCCESS);
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                }else{
                    response.close();
                    if(null != listener){
                        Message message = handler.obtainMessage(FAIL);
                        // For a non-2xx status the listener gets the HTTP reason phrase, such as
                        // "Not Found" for 404.
                        message.obj = response.message();
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Follows the same Handler and threading rules as postAsyn, for a plain GET with no body.
     */
    public static void getAsyn(String url, final OnResponseListener listener)  {

        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case SUCCESS:
                        listener.onSuccess(msg.obj.toString());
                        break;
                    case FAIL:
                        String error = "";
                        if (msg.obj != null) {
                            error = msg.obj.toString();
                        }
                        listener.onFail(error);
                        break;
                }
            }
        };
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp hands its IOException here; the extra null check keeps e.getMessage from
                // being called on null.
                if(listener!=null &&  e != null) {
                    Message message = handler.obtainMessage(FAIL);
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String result = response.body().string();
                    Log.i("onResponse", result);
                    if(null != listener){
                        Message message = handler.obtainMessage(SUCCESS);
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                }else{
                    response.close();
                    if(null != listener){
                        Message message = handler.obtainMessage(FAIL);
                        message.obj = response.message();
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Downloads url into destFileDir under the name getFileName gives, then reports the file's
     * absolute path, following the same Handler rules as postAsyn. FileOutputStream overwrites any
     * existing file with that name.
     */
    public static void _downloadAsyn(final String url, final String destFileDir, final OnResponseListener listener) {

        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case SUCCESS:
                        listener.onSuccess(msg.obj.toString());
                        break;
                    case FAIL:
                        listener.onFail(msg.obj == null ? "" : msg.obj.toString());
                        break;
                }
            }
        };
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                if (null != listener) {
                    Message message = handler.obtainMessage(FAIL);
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                InputStream is = null;
                // Copies in 2048-byte chunks, so memory use stays the same whatever the file size.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try
                {
                    // An error status is a failure, not a file.
                    if (!response.isSuccessful()) {
                        // Thrown into the catch below, so a non-2xx status reaches onFail as
                        // "Unexpected code ..." before any file is opened.
                        throw new IOException("Unexpected code " + response);
                    }
                    is = response.body().byteStream();
                    File file = new File(destFileDir, getFileName(url));
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1)
                    {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();

                    // Sent only after the loop ends and the stream is flushed, so the path points
                    // to a finished copy.
                    if(null != listener) {
                        Message message = handler.obtainMessage(SUCCESS);
                        message.obj = file.getAbsolutePath();
                        handler.sendMessage(message);
                    }
                } catch (IOException e)
                {

                    // Covers the status check above and any error while opening, reading or
                    // writing.
                    if(null != listener){
                        Message message = handler.obtainMessage(FAIL);
                        message.obj = e.getMessage();
                        handler.sendMessage(message);
                    }
                } finally
                {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close; close errors are dropped.
                    try
                    {
                        if (is != null) is.close();
                    } catch (IOException e)
                    {
                    }
                    try
                    {
                        if (fos != null) fos.close();
                    } catch (IOException e)
                    {
                    }
                }

            }
        });
    }


    /**
     * Runs on the calling thread and blocks until the copy ends. Any exception, from a malformed
     * URL to a write error, prints a stack trace and returns false.
     */
    public static boolean downFile(String url, String fileName) { //url远程文件地址,fileName本地保存地址,包括文件名;失败返回false
        File myfile=new File(fileName);//声明一个file文件用于存入下载的内容
        if(myfile.exists()) {//如果文件已经存在,先删除此文件
            myfile.delete();
        }
        try {
            URL myurl = new URL(url);// 声明网址
            // 打开连接
            URLConnection conn=myurl.openConnection();
            // 获得长度
            int contentLength=conn.getContentLength();
            // getContentLength gives -1 when the server sends no length; the value is only printed
            // and never checked against the bytes copied.
            System.out.println("长度 :"+contentLength);
            // try-with-resources closes both streams even when the copy throws, before the outer
            // catch runs.
            try (InputStream is =conn.getInputStream();
                 OutputStream  os=new FileOutputStream(myfile)) {
                // 1K的数据缓冲区
                byte[] bs = new byte[1024];
                // 读取到的数据长度
                int len;
                // 开始读取
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns the text after the last slash, or the whole path when there is none. For example,
     * "a/b/c.zip" gives "c.zip", and a path ending in "/" gives an empty string.
     */
    private static String getFileName(String path)
    {
        int separatorIndex = path.lastIndexOf("/");
        return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
    }
}
