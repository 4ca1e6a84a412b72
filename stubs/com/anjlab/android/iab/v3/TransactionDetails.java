// Stand-in for com.anjlab.android.iab.v3.TransactionDetails (Google Play in-app billing
// library): the details of one purchase.
package com.anjlab.android.iab.v3;

import java.util.Date;

/**
 * One purchase: product, order, token and time.
 */
public class TransactionDetails {
    public final String productId;
    public final String orderId;
    public final String purchaseToken;
    public final Date purchaseTime;

    public TransactionDetails(String productId, String orderId, String purchaseToken, Date purchaseTime) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }
}
