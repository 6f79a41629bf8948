/*
 * Reports a subscription check: subscribed or not, or an int failure code.
 */
package com.ixdarex.android.interfaces;

public interface ICheckSubscribeListener {
    void onSuccess(boolean isSubscribed);

    void onFail(int code);
}
