/*
 * Builder-style, single-use HTTP helper: build() makes a new instance, url, addParams and
 * setJavaBean fill it in, and onExecuteByPost sends a form-encoded POST on a client shared by
 * every instance. The reply body is parsed as JSON into the bean class and passed to the callback
 * on the main thread, and every failure also reaches onFailed on the main thread. url must be set
 * before executing, because the request builder rejects a null URL.
 */
package com.ixdarex.android.myHttpUtil;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.ixdarex.android.myHttpUtil.bean.CommCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts form parameters with OkHttp and reads the JSON reply into a bean with fastjson.
 */
public class MyHttpUtils {

    /**
     * A single shared client means every request reuses its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final FormBody.Builder form = new FormBody.Builder();
    private String url;
    private Class<?> beanClass;

    public static MyHttpUtils build() {
        return new MyHttpUtils();
    }

    public MyHttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public MyHttpUtils addParams(Map<String, Object> params) {
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Values become text through String.valueOf, so a null value is sent as "null";
            // repeated calls keep adding fields, so duplicate keys are sent twice.
            form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        return this;
    }

    public MyHttpUtils setJavaBean(Class<?> beanClass) {
        this.beanClass = beanClass;
        return this;
    }

    /** Sends the POST in the background; an error status, an empty reply or an exception reach onFailed. */
    @SuppressWarnings("unchecked")
    public <T> void onExecuteByPost(CommCallback<T> callback) {
        // OkHttp runs its callbacks on its own threads, so each result is posted to the main
        // looper.
        Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).post(form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response and its body on every path, including the
                // throws below.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status is turned into an exception so that the catch below
                        // reports it through onFailed.
                        throw new IOException("HTTP " + r.code());
                    }
                    // The unchecked cast relies on T matching beanClass; a mismatch only shows up
                    // where the callback uses the bean.
                    T bean = (T) JSON.parseObject(r.body().string(), beanClass);
                    if (bean == null) {
                        // fastjson returns null for an empty body, which is reported as a failure
                        // instead of passing null to onSucceed.
                        throw new IOException("empty reply");
                    }
                    main.post(() -> callback.onSucceed(bean));
                } catch (Exception e) {
                    main.post(() -> callback.onFailed(e));
                }
            }
        });
    }
}
