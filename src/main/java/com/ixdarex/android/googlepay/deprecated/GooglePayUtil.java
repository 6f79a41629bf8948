/*
 * Wraps `IabHelper` for subscription purchases and status checks on the two SKU constants. Each
 * flow builds a new helper with `PUBLISH_KEY`, stores it in `mHelper` and runs `startSetup`. On
 * success it either launches a subscription purchase or queries the inventory. Failures reach the
 * listener as integer codes: -1000 when `UtilTool.googleAviliable` is false (`pay` and
 * `getSubscribedState` only), 1 when setup fails, 0 when `destroy` cleared `mHelper` before setup
 * finished, 2 when the inventory query fails, or the billing response code when a purchase fails.
 * The hosting activity passes its results to `handlerResult`, and `destroy` releases the helper.
 */
package com.ixdarex.android.googlepay.deprecated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdarex.android.db.SpUtil;
import com.ixdarex.android.googlepay.util.IabException;
import com.ixdarex.android.googlepay.util.IabHelper;
import com.ixdarex.android.googlepay.util.Purchase;
import com.ixdarex.android.interfaces.ICheckSubscribeListener;
import com.ixdarex.android.interfaces.IPayListener;
import com.ixdarex.android.interfaces.ISubscribeStateListener;
import com.ixdarex.android.util.MLog;
import com.ixdarex.android.util.UtilTool;

/**
 * Singleton holding one IabHelper; each call below replaces mHelper, so only the latest flow's
 * helper is kept, while each flow goes on with the helper it set up.
 */
public class GooglePayUtil {

    public static final String sub_month = "appcloner_01";
    public static final String sub_year = "appcloner_02";
    private static GooglePayUtil mGooglePayUtil;
    /**
     * Helper of the most recent flow. It is null before any flow has started and after `destroy`.
     */
    public IabHelper mHelper;
    public static final String PUBLISH_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    /**
     * Creates the single instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static GooglePayUtil getInstance() {
        if (mGooglePayUtil == null) {
            mGooglePayUtil = new GooglePayUtil();
        }
        return mGooglePayUtil;
    }

    /**
     * Disposes the current helper, logging any `IabException`. A flow whose setup finishes after
     * this call reports code 0.
     */
    public void destroy(){
        if(mHelper!=null){
            try {
                mHelper.dispose();
            } catch (IabException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when `dispose` throws, so `handlerResult` returns false from then on.
        mHelper = null;
    }

    public void pay(final Activity activity, final String goodId, final int requestCode, final IPayListener listener) {
        // Reports -1000 without creating a helper when Google services are reported unavailable.
        if (!UtilTool.googleAviliable(activity)) {
            listener.onPayFail(-1000);
            return;
        }
        IabHelper helper = new IabHelper(activity, PUBLISH_KEY);
        mHelper = helper;
        helper.startSetup(isSuccess -> {
            MLog.e("FFF", "startSetup-isSuccess-- >" + isSuccess.isSuccess());
            MLog.e("FFF", "startSetup-Message-- >" + isSuccess.getMessage());
            if (!isSuccess.isSuccess()) {
                MLog.e("FFF", "startSetup In-app Billing: " + isSuccess);
                listener.onPayFail(1);
                return;
            }
            // True only when `destroy` ran after this flow started. A newer flow replacing
            // `mHelper` does not trigger this branch, and the local helper is still used below.
            if (mHelper == null) {
                listener.onPayFail(0);
                return;
            }
            // On failure `result.getResponse()` is passed to `onPayFail`, so that listener
            // receives both billing response codes and the local codes -1000, 1 and 0.
            helper.launchSubscriptionPurchaseFlow(activity, goodId, requestCode, (result, info) -> {
                if (result.isSuccess()) {
                    MLog.e("FFF", "launchSubscriptionPurchaseFlow: " + result);
                    listener.onPaySuccess(info.getOrderId());
                } else {
                    listener.onPayFail(result.getResponse());
                }
            });
        });
    }

    /**
     * Takes a `Context` rather than an `Activity` and skips the `googleAviliable` check that the
     * other two flows make.
     */
    public void isSubscribed(Context context, ICheckSubscribeListener listener) {
        IabHelper helper = new IabHelper(context, PUBLISH_KEY);
        mHelper = helper;
        //与谷歌建立链接
        helper.startSetup(result -> {
            MLog.e("ROM_DEBUG", "startSetup-isSuccess-- >" + result.isSuccess());
            MLog.e("ROM_DEBUG", "startSetup-Message-- >" + result.getMessage());
            if (!result.isSuccess()) {
                MLog.e("ROM_DEBUG", "startSetup In-app Billing: " + result);
                listener.onFail(1);
                return;
            }
            if (mHelper == null) {
                listener.onFail(0);
                return;
            }
            helper.queryInventoryAsync((result1, inv) -> {
                if (!result1.isSuccess()) {
                    MLog.e("ROM_DEBUG", "onQueryInventoryFinished: " + result1);
                    listener.onFail(2);
                    return;
                }
                // `sub` stays false when `inv` is null, so a successful query with no inventory
                // counts as not subscribed.
                boolean sub = false;
                if (inv != null) {
                    Purchase monthPRO = inv.getPurchase(GooglePayUtil.sub_month);
                    Purchase yearPRO = inv.getPurchase(GooglePayUtil.sub_year);
                    // Purchase state 0 is the purchased state in billing purchase data. Either SKU
                    // in that state makes `sub` true.
                    if ((monthPRO != null && monthPRO.mPurchaseState == 0)
                            || (yearPRO != null && yearPRO.mPurchaseState == 0))
                        sub = true;
                }
                Log.e("-ROM_DEBUG-", "isSubscribed====>" + sub);
                // The result is stored under the preference key `isSubscribed` before the listener
                // runs, so anything reading that key sees the latest check.
                SpUtil.putBoolean(context, "isSubscribed", sub);
                listener.onSuccess(sub);
            });
        });
    }

    /**
     * 获取当前已订阅的谷歌商品id，未订阅时返回空字符串
     */
    public void getSubscribedState(final Activity activity, final ISubscribeStateListener listener) {
        if (!UtilTool.googleAviliable(activity)) {
            listener.onFail(-1000);
            return;
        }
        IabHelper helper = new IabHelper(activity, PUBLISH_KEY);
        mHelper = helper;
        //与谷歌建立链接
        helper.startSetup(result -> {
            MLog.e("FFF", "startSetup-isSuccess-- >" + result.isSuccess());
            MLog.e("FFF", "startSetup-Message-- >" + result.getMessage());
            if (!result.isSuccess()) {
                MLog.e("FFF", "startSetup In-app Billing: " + result);
                listener.onFail(1);
                return;
            }
            if (mHelper == null) {
                listener.onFail(0);
                return;
            }
            //获取商品列表
            helper.queryInventoryAsync((result1, inv) -> {
                if (!result1.isSuccess()) {
                    MLog.e("FFF", "startSetup In-app Billing: " + result1);
                    listener.onFail(2);
                    return;
                }
                //若已经订阅的直接返回
                Purchase monthPRO = inv.getPurchase(GooglePayUtil.sub_month);
                Purchase yearPRO = inv.getPurchase(GooglePayUtil.sub_year);
                // The year SKU is checked first, so when both SKUs are purchased the listener gets
                // `sub_year`. Unlike `isSubscribed`, this result is not written to `SpUtil`.
                if ((yearPRO != null && yearPRO.mPurchaseState == 0)) {
                    listener.onSuccess(sub_year);
                    return;
                } else if (monthPRO != null && monthPRO.mPurchaseState == 0) {
                    listener.onSuccess(sub_month);
                    return;
                }
                // An empty string means neither SKU is in purchase state 0.
                listener.onSuccess("");
            });
        });
    }

    //支付的activity回调
    public boolean handlerResult(int requestCode, int resultCode, Intent data) {
        // Returns false when no helper exists, for example before any flow or after `destroy`.
        // Otherwise it returns what `mHelper.handleActivityResult` returns, so only the latest
        // flow's helper sees the result.
        if (mHelper == null) {
            return false;
        }
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        } else {
            return false;
        }
    }
}
