package app.monetization;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {

    public final BillingManager owner;
    public final BillingManager manager;
    public final String productId;

    public AcknowledgeListener(BillingManager owner, BillingManager manager, String productId) {
        this.owner = owner;
        this.manager = manager;
        this.productId = productId;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The response code is logged on every callback, success or not.
        this.owner.app.logEvent("ACTION/Payments/HandlePurchase/AcknowledgeDone/" + billingResult.getResponseCode());
        // The entitlement is granted only when the code is OK; any other value only logs.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            this.manager.grantEntitlement(this.productId);
        }
    }
}
