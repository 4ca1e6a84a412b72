// Stand-in for com.anjlab.android.iab.v3.SkuDetails (Google Play in-app billing library):
// a product listing as BillingProcessor's stand-in catalogue gives it.
package com.anjlab.android.iab.v3;

/**
 * Listing of one product: currency code and price.
 */
public class SkuDetails {
    public final String currency;
    public final Double priceValue;

    SkuDetails(String currency, Double priceValue) {
        this.currency = currency;
        this.priceValue = priceValue;
    }
}
