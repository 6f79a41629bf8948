// Stand-in for the Play in-app billing helper (not the real library): it answers unpaid. Setup
// succeeds, the inventory holds only purchases a test added, a purchase flow never completes.
// Callbacks are posted to the main looper.
package com.ixdarex.android.googlepay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    /** Play billing code BILLING_UNAVAILABLE. */
    private static final int BILLING_UNAVAILABLE = 3;

    private static final List<Purchase> sTestPurchases = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Both arguments are ignored here; the real helper keeps the key to verify purchase
     * signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests only: the next queries report sku as purchased (state 0). */
    public static void addPurchaseForTest(String sku) {
        synchronized (sTestPurchases) {
            sTestPurchases.add(new Purchase(sku, "TEST." + sku + "." + sTestPurchases.size()));
        }
    }

    /** For tests only: removes the purchases added by addPurchaseForTest. */
    public static void clearPurchasesForTest() {
        synchronized (sTestPurchases) {
            sTestPurchases.clear();
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mHandler.post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener) {
        mHandler.post(() -> listener.onIabPurchaseFinished(
                new IabResult(BILLING_UNAVAILABLE, "Billing unavailable: cannot buy " + sku), null));
    }

    /**
     * Runs without the real helper's checks that setup has finished.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        synchronized (sTestPurchases) {
            for (Purchase p : sTestPurchases) {
                inv.addPurchase(p);
            }
        }
        mHandler.post(() -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv));
    }

    /** No flow is ever pending, so no activity result is ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabException {
    }
}
