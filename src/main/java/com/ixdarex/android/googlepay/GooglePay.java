/*
 * Singleton around a BillingClient that sells subscriptions and a permanent membership, and keeps
 * a local expiry time. Construction connects with the application context, and a successful
 * connection sets isConnect and sweeps past in-app purchases to consume and acknowledge them. pay
 * looks up SKU details and launches the purchase flow. Results arrive in onPurchasesUpdated, which
 * acknowledges, schedules consumption and writes the expiry to the "googelpay" preferences through
 * paySucess. Membership checks first compare that stored time with now; once it has passed, they
 * ask the billing service through queryInApp and then querySubs.
 */
package com.ixdarex.android.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ixdarex.android.ClonerApplication;
import com.ixdarex.android.googlepay.base.BasePay;
import com.ixdarex.android.googlepay.base.PayBean;
import com.ixdarex.android.googlepay.base.PayCallBack;
import com.ixdarex.android.interfaces.ISubscribeStateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * Registered as the client's purchase listener, so every purchase result from a launched flow
 * comes back to onPurchasesUpdated on this instance.
 */
public class GooglePay extends BasePay implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePay";
    private BillingClient billingClient;
    private PayCallBack payCallback;
    /**
     * Set true only when setup reports OK, and false on setup failure or disconnect. pay,
     * hasVip(Context, ...) and isSubScribed check it before querying.
     */
    private boolean isConnect;
    /**
     * Weak, so the singleton does not pin the context; connect and paySucess return early once it
     * has been cleared.
     */
    private WeakReference<Context> weakReference;
    private final int consumeImmediately = 0;
    private final int consumeDelay = 1;

    private static GooglePay sInstance;
    public static final String PUBLISH_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAy5iXwiBppimqbYvMh0O27qiBQq4yRMhJKDcoZoWJMD68owZv7p34+FggG5MOOXXw9grrfb6gJSVn7bYIeq/KDI/D3prvspgLATWLN9q/afr/2Il0zJTRhJ+SbKRiGaLSwcyTLACLLqUgPRQSdXLJw3Q2NSkPXTn6MhpS4w4BENNrvapffPMCrayYBUXoFidZnLEoceexQIkIi+GELwzQBopsnh4rRiX+r4hEHXfjZhHOyzp46bqzZKrNCRvNXo8UKVcVlaIZZm7fM3h9f7Udcw+oaCje7s9Zf6t/tZkGQq8FiPrHhoL2X+WE12xr2ocRPP3SQoSM1mW+FcsDYIWNzwIDAQAB";
    /**
     * Lazy creation with a second null check inside the lock, so threads racing past the first
     * check still build one instance.
     */
    public static GooglePay getInstance() {
        if (sInstance == null) {
            synchronized (GooglePay.class) {
                if (sInstance == null) {
                    sInstance = new GooglePay();
                }
            }
        }
        return sInstance;
    }

    /**
     * Any exception from init is printed and swallowed, which can leave billingClient unset.
     */
    public GooglePay() {
        try {
            init(ClonerApplication.getApp());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Product ids. paySucess maps the first three to 1, 12 and 1188 months, and getDefaultSkus
     * repeats all four as literals.
     */
    public static final String sub_month = "appcloner_01";
    public static final String sub_year = "appcloner_02";
    public static final String sub_permanent = "permanent_member";
    public static final String sub_3day_free_year = "3day_free_yearly_vip";
    /**
     * The no-argument constructor binds to the looper of the thread that first calls getInstance,
     * and the delayed consume and retry run there.
     */
    private Handler handler=new Handler();

    @Override
    public void init(Context context) {
        weakReference = new WeakReference<>(context);
        try {
            connect();
        }catch (Exception e){
            e.printStackTrace();
        };
    }

    private void connect(){
        if (weakReference == null) {
            return;
        }
        Context context =weakReference.get();
        if (context == null) {
            return;
        }
        // setListener(this) routes purchase results to onPurchasesUpdated. startConnection reports
        // asynchronously, so isConnect may still be false right after init returns.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isConnect = true;
                    // Each successful setup sweeps the in-app purchase history, consuming and
                    // acknowledging purchased items.
                    queryAndConsumePurchase();
                } else {
                    isConnect = false;
                }
                Log.d(TAG, "onBillingSetupFinished"+isConnect);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                isConnect = false;
            }
        });
    }

    @Override
    public void destroy() {

    }

    @Override
    public void pay(final Activity activity, final PayBean bean, final PayCallBack payCallback) {
        // Reports the not-connected message and returns without replacing the stored callback.
        if (!isConnect) {
            payCallback.onError("Google service not connected!");
            return;
        }
        // Kept in a field because success is reported later from onPurchasesUpdated via paySucess;
        // a newer pay call replaces it.
        this.payCallback = payCallback;
        List<String> skuList = new ArrayList<>();
        skuList.add(bean.sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        // isDy selects the subscription product type; otherwise the sku is queried as a one-time
        // product.
        if (bean.isDy) {
            params.setType(BillingClient.SkuType.SUBS);
        } else {
            params.setType(BillingClient.SkuType.INAPP);
        }
        // Only the first returned SkuDetails is used. A failed query, an empty list, or a device
        // without subscription support ends here with no callback.
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (null != skuDetailsList && skuDetailsList.size() > 0) {
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    if (null != skuDetails) {
                        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            BillingFlowParams billingParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                            BillingResult billingResult1 = billingClient.launchBillingFlow(activity, billingParams);
                            int code = billingResult1.getResponseCode();
                            // A flow that fails to launch reports onError(""). A launched flow
                            // reports nothing here, because its outcome arrives through
                            // onPurchasesUpdated.
                            if (code != BillingClient.BillingResponseCode.OK) {
                                payCallback.onError("");
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void hasVip(Activity activity, PayCallBack payCallBack) {
        // onNext fires when now is later than the stored "time", which is 0 when nothing was
        // saved, so an empty store also gives onNext; otherwise onError.
        SharedPreferences sp = activity.getSharedPreferences("googelpay", 0);
        long a = sp.getLong("time", 0);
        if (System.currentTimeMillis() > a) {
            payCallBack.onNext("");
        } else {
            payCallBack.onError("");
        }
    }

    @Override
    public void hasVip(Context context, List<String> defaultSkus, PayCallBack payCallBack) {
        // A stored expiry still in the future answers onNext("") without contacting the service.
        // If it is past or missing, the service is queried only when connected; otherwise the
        // method returns with no callback.
        SharedPreferences sp = context.getSharedPreferences("googelpay", 0);
        long a = sp.getLong("time", 0);
        if (System.currentTimeMillis() < a) {
            payCallBack.onNext("");
        } else {
            if (!isConnect) return;
            queryInApp(defaultSkus,payCallBack);
        }
    }

    /**
     * Derives the local expiry from the purchased id. Example: a yearly purchase in November
     * (month 10) adds 12 to give month 22, which the lenient Calendar rolls to November of next
     * year. 1188 months is 99 years, and an unknown id adds 0, so the expiry is now.
     */
    private void paySucess(String subId) {
        Context context = weakReference.get();
        if (context == null) {
            return;
        }
        int addTime = 0;
        if (TextUtils.equals(subId, sub_month)) {
            addTime = 1;
        } else if (TextUtils.equals(subId, sub_year)) {
            addTime = 12;
        } else if (TextUtils.equals(subId, sub_permanent)) {
            addTime = 1188;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + addTime);
        // Saved under "time" in "googelpay", the same value that hasVip and isSubScribed compare
        // with the clock.
        context.getSharedPreferences("googelpay", 0).edit().putLong("time", calendar.getTimeInMillis()).apply();
        if (payCallback != null) {
            payCallback.onNext("paySuccess");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated");
        // Each purchase is keyed by its first sku only. Cancelled and failed results are only
        // logged; the stored payCallback is not called for them.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.i(TAG, "Purchase success");
                    // Acknowledges only when needed. The later consumption uses mode 1, so a
                    // server-error response schedules a retry sweep.
                    if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase);
                    }
                    //延迟2秒，以免直接消耗时，服务器出错
                    handler.postDelayed(()->consumePuchase(purchase,1),2000);
                    paySucess(purchase.getSkus().get(0));
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Log.i(TAG, "Purchase pending,need to check");
                    // A pending purchase also records the expiry and reports success through
                    // paySucess.
                    paySucess(purchase.getSkus().get(0));
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "Purchase cancel");
        } else {
            Log.i(TAG, "Pay result error,code=" + billingResult.getResponseCode() + "\nerrorMsg=" + billingResult.getDebugMessage());
        }
    }

    /*** 查询应用内商品的购买记录，永久会员已购则回调成功，否则继续查询订阅 */
    private void queryInApp(List<String> defaultSkus, PayCallBack payCallBack) {
        // A history record counts only when its first sku is sub_permanent and that id is also in
        // defaultSkus; otherwise the check moves on to active subscriptions. A failed history
        // query reports onError("").
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null != list) {
                        for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                            if (TextUtils.equals(purchaseHistoryRecord.getSkus().get(0), sub_permanent)) {
                                for (String skus : defaultSkus) {
                                    if (TextUtils.equals(skus, purchaseHistoryRecord.getSkus().get(0))) {
                                        payCallBack.onNext("");
                                        return;
                                    }
                                }
                            }
                        }
                        querySubs(defaultSkus,payCallBack);
                    } else {
                        payCallBack.onError("");
                    }


                });

    }

    /*** 查询当前有效的订阅 */
    private void querySubs(List<String> defaultSkus, PayCallBack payCallBack) {
        // Answers onNext("") on the first active subscription whose first sku is in defaultSkus,
        // and onNext("NO") when none match, so callers must tell the two apart by the argument. A
        // failed query reports onError("").
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : list) {
                            for (String skus : defaultSkus) {
                                if (TextUtils.equals(skus, purchase.getSkus().get(0))) {
                                    payCallBack.onNext("");
                                    return;
                                }
                            }
                        }
                        payCallBack.onNext("NO");
                    } else {
                        payCallBack.onError("");
                    }
                });
    }

    /*** 查询未消耗的消耗品，有些支付是没走完的 */
    private void queryAndConsumePurchase() {
        // Rebuilds each history record as a Purchase from its original JSON and signature so its
        // token can be consumed and acknowledged. A record whose JSON fails to parse is skipped.
        // Consumption here uses mode 0, which never schedules a retry.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (null != list) {
                            for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                                try {
                                    final Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        consumePuchase(purchase,0);
                                        if (!purchase.isAcknowledged()) {
                                            acknowledgePurchase(purchase);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /*** 消耗商品，方便第二次购买 */
    private void consumePuchase(Purchase purchase,int mode) {

        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        params.setPurchaseToken(purchase.getPurchaseToken());
        // The result is only logged. With mode 1 and a debug message containing the server-error
        // text, a full history sweep is rescheduled 5 seconds later. That sweep consumes with mode
        // 0, so it does not reschedule itself.
        billingClient.consumeAsync(params.build(), (billingResult, s) -> {
            Log.i(TAG, "onConsumeResponse, code=" + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "onConsumeResponse,code=BillingResponseCode.OK");
            } else {
                Log.i(TAG, "onConsumeResponse=getDebugMessage=="+billingResult.getDebugMessage());
                if(mode==1&&billingResult.getDebugMessage().contains("Server error, please try again")){
                    handler.postDelayed(()->queryAndConsumePurchase(),5000);
                }
            }
        });

    }

    /*** 防止存在未确认的订单自动退款 */
    private void acknowledgePurchase(Purchase purchase) {
        // The outcome is only logged; nothing retries a failed acknowledgement.
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        AcknowledgePurchaseResponseListener listener = billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "Acknowledge purchase success");
            } else {
                Log.i(TAG, "Acknowledge purchase failed,code=" + billingResult.getResponseCode() + ",\nerrorMsg=" + billingResult.getDebugMessage());
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * Builds a new list on each call, holding the same four ids as the sku constants.
     */
    private List<String> getDefaultSkus() {
        List<String> skuList = new ArrayList<>();
        skuList.add("appcloner_01");
        skuList.add("appcloner_02");
        skuList.add("permanent_member");
        skuList.add("3day_free_yearly_vip");
        return skuList;
    }

    /**
     * Same check as hasVip(Context, ...) but using the default ids, and it reports
     * onError("unConnect") instead of returning silently when not connected.
     */
    public void isSubScribed(Context context, PayCallBack payCallBack) {
        SharedPreferences sp = context.getSharedPreferences("googelpay", 0);
        long a = sp.getLong("time", 0);
        if (System.currentTimeMillis() < a) {
            payCallBack.onNext("");
        } else {
            if (!isConnect) {
                payCallBack.onError("unConnect");
                return;
            }
            queryInApp(getDefaultSkus(),payCallBack);
        }
    }

    /**
     * Queries active subscriptions directly, ignoring the stored expiry and isConnect. It calls
     * onSuccess with the first matching default id, onFail(1) when none match, and onFail(2) when
     * the query fails.
     */
    public void getSubscribedState(ISubscribeStateListener listener) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<String> defaultSkus=getDefaultSkus();
                        for (Purchase purchase : list) {
                            for (String skus : defaultSkus) {
                                if (TextUtils.equals(skus, purchase.getSkus().get(0))) {
                                    listener.onSuccess(skus);
                                    return;
                                }
                            }
                        }
                        listener.onFail(1);
                    } else {
                        listener.onFail(2);
                    }
                });
    }
}
