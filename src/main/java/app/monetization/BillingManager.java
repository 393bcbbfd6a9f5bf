/*
 * Connects to the billing client as soon as it is built, and the same object receives every client
 * callback. After a successful setup it asks for the configured product's details and for the
 * owned in-app purchases. Both the purchase query results and the purchase flow updates go through
 * handlePurchases, which grants the preference-stored entitlement for the configured product. A
 * lost connection clears connected and starts a BillingReconnectTask on a new thread.
 * restorePurchases uses that flag to choose between querying now and reconnecting first.
 */
package app.monetization;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalvonex.main.BaseActivity;
import com.zalvonex.main.MainApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play Billing for the one-time Pro upgrade (config PAYMENTS.Once.ProductID). Only a
 * purchase of that product that the billing client reports grants the entitlement, which is kept
 * in the preferences.
 */
public class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener,
        ProductDetailsResponseListener, PurchasesResponseListener {
    public final MainApplication app;
    /**
     * The client is built with this object as its purchases-updated listener, so the results of
     * purchase flows arrive in onPurchasesUpdated.
     */
    public final BillingClient billingClient;
    // Read by BillingReconnectTask on its own thread.
    public volatile boolean connected;
    /**
     * Keyed by product id and filled only by onProductDetailsResponse. A later response for the
     * same id replaces the earlier details.
     */
    private final Map<String, ProductDetails> productDetails = new HashMap<String, ProductDetails>();

    public BillingManager(MainApplication app) {
        this.app = app;
        this.billingClient = BillingClient.newBuilder(app).setListener(this).build();
        // Connecting starts inside the constructor, so the setup callback can arrive at any time
        // after construction.
        startConnection();
    }

    public void startConnection() {
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        app.logEvent("ACTION/Payments/BillingSetupFinished/" + billingResult.getResponseCode());
        // Only an OK response counts as connected. Any other code leaves the flag false and skips
        // both queries below.
        connected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        if (!connected)
            return;

        String productId = app.getFeature("PAYMENTS.Once.ProductID");
        // A missing or empty product id skips only the details query; the purchases are still
        // refreshed below.
        if (productId != null && !productId.equals("")) {
            List<QueryProductDetailsParams.Product> products = Arrays.asList(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
            billingClient.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(products).build(), this);
        }
        // Runs after every successful setup, which is how the reconnect path of restorePurchases
        // ends up refreshing the purchases.
        refreshPurchasesStatus();
    }

    @Override
    public void onBillingServiceDisconnected() {
        connected = false;
        app.logEvent("ACTION/Payments/BillingServiceDisconnected");
        // Each disconnect starts its own thread.
        new Thread(new BillingReconnectTask(this, this)).start();
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        app.logEvent("ACTION/Payments/ProductDetails/" + billingResult.getResponseCode() + "/" + productDetailsList.size());
        for (ProductDetails details : productDetailsList)
            productDetails.put(details.getProductId(), details);
    }

    /** Null until the client has answered with the product's details. */
    public ProductDetails getProductDetails(String productId) {
        return productDetails.get(productId);
    }

    public void refreshPurchasesStatus() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this);
    }

    /** Without a connection, connecting again refreshes the purchases once it is made. */
    public void restorePurchases() {
        if (connected)
            refreshPurchasesStatus();
        else
            startConnection();
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        app.logEvent("ACTION/Payments/QueryPurchases/" + billingResult.getResponseCode() + "/" + purchases.size());
        handlePurchases(purchases);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        app.logEvent("ACTION/Payments/PurchasesUpdated/" + billingResult.getResponseCode());
        // Only an OK result with a list is handled. Cancelled or failed flows are only logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            handlePurchases(purchases);
    }

    // Only the one-time product grants the entitlement. A purchase not yet acknowledged is granted
    // once its acknowledgement succeeds (AcknowledgeListener).
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Only the first product id of each purchase decides whether it counts.
            String productId = purchase.getProducts().get(0);
            // The feature is read again for each purchase. Purchases of any other product are
            // skipped without being acknowledged or granted.
            if (!productId.equals(app.getFeature("PAYMENTS.Once.ProductID")))
                continue;
            if (purchase.isAcknowledged()) {
                grantEntitlement(productId);
            } else {
                app.logEvent("ACTION/Payments/HandlePurchase/Acknowledge/" + productId);
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // Acknowledging is asynchronous. The listener gets this manager and the product
                // id, so the grant can happen when the client answers.
                billingClient.acknowledgePurchase(params, new AcknowledgeListener(this, this, productId));
            }
        }
    }

    public void grantEntitlement(String productId) {
        app.logEvent("ACTION/Payments/Granted/" + productId);
        // The value written is always 1, so granting again has no further effect. commit writes it
        // synchronously before isUnlimited can read it.
        app.prefsEditor.putInt("PAYMENTS.Unlimited", 1);
        app.prefsEditor.commit();
    }

    public boolean isUnlimited() {
        // With no stored value the default 0 applies, so a fresh install is not unlimited.
        return app.prefs.getInt("PAYMENTS.Unlimited", 0) == 1;
    }

    /**
     * Shows the paywall. The purchase status is checked again 30 s later, as a flow may end without
     * reporting its purchase here (e.g. a product already owned).
     */
    public void showPurchaseOffer(BaseActivity activity, String reason) {
        app.logEvent("ACTION/Payments/PurchaseOffer/" + reason);
        PaywallDialogFragment paywall = new PaywallDialogFragment();
        paywall.upgradeReason = reason;
        paywall.paymentManager = this;
        paywall.show(activity);
        // A new thread is started for each offer that is shown.
        new Thread(new PurchaseStatusRefreshTask(this, 30, this)).start();
    }
}
