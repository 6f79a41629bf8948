/* Stand-in for the OkGo HTTP library (not the real library): builds requests and hands them on to OkHttp. */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** The shared OkHttp client every request runs on. */
    public static OkHttpClient client() {
        return CLIENT;
    }
}
