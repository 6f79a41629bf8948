/*
 * Callback that turns a `PayBean` into a body string and reports success or error messages.
 */
package com.ixdarex.android.googlepay.base;

public interface PayCallBack {
    String getBody(PayBean bean);

    void onNext(String msg);

    void onError(String errMsg);
}
