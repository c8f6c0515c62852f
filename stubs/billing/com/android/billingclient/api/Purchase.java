/*
 * Stand-in for the Play billing library's Purchase. Its constructor is package-private, so the
 * app cannot make one; only a test class placed in this package can (see BillingClient.owned).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    // "inapp" / "subs"
    final String productType;
    private final String sku;
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;

    Purchase(String productType, String sku, String purchaseToken, long purchaseTime,
             int purchaseState) {
        this.productType = productType;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
    }

    public List<String> getSkus() {
        List<String> skus = new ArrayList<String>();
        skus.add(sku);
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
