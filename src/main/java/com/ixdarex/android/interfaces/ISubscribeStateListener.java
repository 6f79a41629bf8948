package com.ixdarex.android.interfaces;

public interface ISubscribeStateListener {
    /**
     * @param code the subscribed product id, or "" when nothing is subscribed
     */
    void onSuccess(String code);

    /**
     * Called instead of onSuccess when the state could not be read.
     */
    void onFail(int code);
}
