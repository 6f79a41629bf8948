/*
 * Payment result callback: an order id on success, an int code on failure.
 */
package com.ixdarex.android.interfaces;

public interface IPayListener {
    void onPaySuccess(String orderId);

    void onPayFail(int code);
}
