/*
 * Callback that receives a string map on success or an error message.
 */
package com.ixdarex.android.googlepay.base;

import java.util.Map;

public interface PayCallBack2 {

    void onNext(Map<String, String> maps);

    void onError(String errMsg);
}
