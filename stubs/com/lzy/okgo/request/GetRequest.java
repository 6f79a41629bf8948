/* Stand-in for OkGo's GetRequest (not the real library): a GET run through OkHttp. */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import okhttp3.Request;

public class GetRequest<T> {

    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Runs the request in the background; the callback gets the results on the main thread. */
    public void execute(FileCallback callback) {
        OkGo.client().newCall(new Request.Builder().url(url).tag(tag).build()).enqueue(callback);
    }
}
