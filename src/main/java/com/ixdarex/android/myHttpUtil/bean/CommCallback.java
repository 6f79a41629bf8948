package com.ixdarex.android.myHttpUtil.bean;

/** Result of a {@link com.ixdarex.android.myHttpUtil.MyHttpUtils} call, delivered on the main thread. */
public interface CommCallback<T> {
    void onSucceed(T data);

    /**
     * Gets the cause when the call does not succeed.
     */
    void onFailed(Throwable e);
}
