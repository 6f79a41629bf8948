// Stand-in for the Play in-app billing helper's Inventory (not the real library).
package com.ixdarex.android.googlepay.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<>();

    void addPurchase(Purchase p) {
        mPurchases.put(p.mSku, p);
    }

    /** Null when the sku has no purchase. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
