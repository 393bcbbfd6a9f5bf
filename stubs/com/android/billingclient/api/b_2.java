// Stand-in for Google Play Billing's obfuscated AcknowledgePurchaseResponseListener (b_2): a(result) answers acknowledgePurchase.
package com.android.billingclient.api;

public interface b_2 {
    void a(f_2 billingResult);
}
