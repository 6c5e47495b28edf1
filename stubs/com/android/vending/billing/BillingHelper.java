package com.android.vending.billing;

import android.app.Activity;

/**
 * Stand-in for the store's in-app billing service, which is not rebuilt here. It takes no money:
 * every purchase is answered as unpaid, unless a test's own call to payNextPurchase() has asked
 * for the next one to be reported as paid.
 */
public class BillingHelper {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    private static boolean paynext = false;

    /** For tests only: the next purchase is reported as paid. */
    public static void payNextPurchase() {
        paynext = true;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        boolean paid = paynext;
        paynext = false;
        listener.onPurchaseFinished(sku, paid);
    }
}
