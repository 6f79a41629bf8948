/*
 * Base payment class whose methods all do nothing, so a caller can invoke any of them on the base
 * type without effect. Subclasses override only the ones they need; `pay` and `getBody` connect it
 * to `PayBean` and `PayCallBack`.
 */
package com.ixdarex.android.googlepay.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BasePay {

    public void init(Context context) {
    }

    public void destroy() {
    }

    public void pay(Activity activity, PayBean payBean, PayCallBack callBack) {
    }

    public void getOrder(Activity activity, PayCallBack2 payCallBack) {
    }

    public void getDyOrder(Activity activity, PayCallBack payCallBack) {
    }

    public void hasVip(Activity activity, PayCallBack payCallBack) {
    }

    public void hasVip(Context context, List<String> vipIds, PayCallBack payCallBack) {
    }

    public void payOk(Activity activity){}
    public void toDyUi(Activity activity, String params){}

    /**
     * Both `onActivityResult` overloads return false unless a subclass overrides them.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

}
