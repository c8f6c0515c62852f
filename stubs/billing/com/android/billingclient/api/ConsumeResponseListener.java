/*
 * Stand-in for the Play billing library's ConsumeResponseListener.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
