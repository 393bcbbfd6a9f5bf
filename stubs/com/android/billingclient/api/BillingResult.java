// Stand-in for Google Play Billing's BillingResult: a response code (kept in f_2's field a).
package com.android.billingclient.api;

public class BillingResult extends f_2 {
    BillingResult(int responseCode) {
        a = responseCode;
    }

    public int getResponseCode() {
        return a;
    }
}
