/* Stand-in for OkGo's Converter (not the real library): turns an OkHttp response into a value. */
package com.lzy.okgo.convert;

import java.io.IOException;

public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws IOException;
}
