// Stand-in for com.anjlab.android.iab.v3.BillingProcessor (Google Play in-app billing library).
// There is no Play store behind it: it answers unpaid. Only test code may give it a purchase.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Initialises on the main looper, lists products from a small catalogue of its own, owns nothing,
 * and ends every purchase flow with a billing error.
 */
public class BillingProcessor {

    /**
     * Answers of the processor, on the main thread.
     */
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /**
     * Play's response code "billing unavailable", reported for every purchase flow.
     */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Map<String, SkuDetails> CATALOGUE = new HashMap<String, SkuDetails>();

    static {
        CATALOGUE.put("droid_applocker_vip", new SkuDetails("USD", 1.99));
    }

    /**
     * Purchase the account holds; only tests set it.
     */
    private static TransactionDetails testPurchase;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBillingHandler eventHandler;
    private final Map<String, TransactionDetails> ownedPurchases = new HashMap<String, TransactionDetails>();
    private boolean initialized;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler eventHandler) {
        this.eventHandler = eventHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                BillingProcessor.this.eventHandler.onBillingInitialized();
            }
        });
    }

    /**
     * For tests only: the account owns this purchase (null: owns nothing), so the purchase flow
     * for its product reports it.
     */
    public static void setTestPurchase(TransactionDetails details) {
        testPurchase = details;
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        ownedPurchases.clear();
        if (testPurchase != null) {
            ownedPurchases.put(testPurchase.productId, testPurchase);
        }
        return initialized;
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        return ownedPurchases.get(productId);
    }

    public SkuDetails getPurchaseListingDetails(String productId) {
        return CATALOGUE.get(productId);
    }

    /**
     * Starts the purchase flow; its answer comes later on the main thread.
     *
     * @return false if the processor is not initialised
     */
    public boolean purchase(Activity activity, final String productId) {
        if (!initialized) {
            return false;
        }
        final TransactionDetails details = testPurchase;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (details != null && details.productId.equals(productId)) {
                    eventHandler.onProductPurchased(productId, details);
                } else {
                    eventHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
                }
            }
        });
        return true;
    }

    /**
     * No purchase activity is started here, so no result is claimed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Drops the answers still pending.
     */
    public void release() {
        initialized = false;
        handler.removeCallbacksAndMessages(null);
    }
}
