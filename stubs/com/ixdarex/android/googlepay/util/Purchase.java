// Stand-in for the Play in-app billing helper's Purchase (not the real library).
package com.ixdarex.android.googlepay.util;

public class Purchase {

    /** 0 = purchased. */
    public int mPurchaseState;
    final String mSku;
    private final String mOrderId;

    Purchase(String sku, String orderId) {
        mSku = sku;
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
