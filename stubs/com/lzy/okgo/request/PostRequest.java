/* Stand-in for OkGo's PostRequest (not the real library): a form or multipart POST run through OkHttp. */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private Object tag;
    private boolean multipart;
    private Converter<T> converter;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> isMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <C> PostRequest<C> converter(Converter<C> converter) {
        PostRequest<C> self = (PostRequest<C>) this;
        self.converter = converter;
        return self;
    }

    public PostRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        files.put(key, file);
        return this;
    }

    /** The call to run; here the request runs itself. */
    public PostRequest<T> adapt() {
        return this;
    }

    /** Runs the request on the calling thread; an HTTP error status throws. */
    public Response<T> execute() throws IOException {
        RequestBody body;
        if (multipart || !files.isEmpty()) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            params.forEach(b::addFormDataPart);
            files.forEach((k, f) -> b.addFormDataPart(k, f.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), f)));
            body = b.build();
        } else {
            FormBody.Builder b = new FormBody.Builder();
            params.forEach(b::add);
            body = b.build();
        }
        Request request = new Request.Builder().url(url).tag(tag).post(body).build();
        try (okhttp3.Response response = OkGo.client().newCall(request).execute()) {
            // A failed call or an error status throws IOException in this stub, while OkGo's
            // adapt().execute() returns a Response that carries the exception instead of throwing.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return new Response<>(converter.convertResponse(response), null);
        }
    }
}
