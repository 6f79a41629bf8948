/*
 * Serializable holder of purchase fields; `BasePay.pay` and `PayCallBack.getBody` both receive it,
 * and it has no logic.
 */
package com.ixdarex.android.googlepay.base;

import java.io.Serializable;

public class PayBean implements Serializable {
    public String sku;
    public double price;
    public String cpOrderId;
    public String cpUserInfo;
    public int feeValue;
    public int payType;
    public boolean isDy;
    public int type;
    public int funType;
}
