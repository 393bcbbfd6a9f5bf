package app.monetization;

public class AcknowledgeListener implements com.android.billingclient.api.b_2 {

    public final BillingManager owner;
    public final BillingManager manager;
    public final String productId;

    public AcknowledgeListener(BillingManager owner, BillingManager manager, String productId) {
        this.owner = owner;
        this.manager = manager;
        this.productId = productId;
    }

    public void a(com.android.billingclient.api.f_2 billingResult) {
        // The value of a is logged on every callback, success or not.
        this.owner.app.logEvent("ACTION/Payments/HandlePurchase/AcknowledgeDone/" + billingResult.a);
        // The entitlement is granted only when a is 0; any other value only logs.
        if (billingResult.a == 0) {
            this.manager.grantEntitlement(this.productId);
        }
    }
}
