// Stand-in for Google Play Billing's BillingClient: an offline store that sells nothing and holds no purchase
// unless a test's own call adds them (addTestProduct, completeTestPurchase). Every answer comes on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }

    // The test store belongs to one application: a new one (each test makes its own) starts empty.
    private static class Store {
        Context owner;
        Map<String, ProductDetails> products = new HashMap<>();
        List<Purchase> purchases = new ArrayList<>();
        List<BillingClient> clients = new ArrayList<>();
    }

    private static Store current;

    private final Store store;
    private final PurchasesUpdatedListener listener;
    private boolean connected;
    /** The product of the purchase flow that is open, if any. */
    private String flowProductId;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        store = openStore(context);
        store.clients.add(this);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Connects at once and never calls onBillingServiceDisconnected, so connected stays true
        // for the client's life; Play Billing can lose the service and reports that there.
        answer(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(result());
        });
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        answer(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList)
                if (connected && store.products.containsKey(product.productId))
                    found.add(store.products.get(product.productId));
            responseListener.onProductDetailsResponse(result(), found);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        answer(() -> responseListener.onQueryPurchasesResponse(result(), connected ? new ArrayList<>(store.purchases) : new ArrayList<>()));
    }

    /** Opens the purchase flow; the user pays only when a test calls completeTestPurchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected)
            return result();
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        for (Purchase purchase : store.purchases)
            if (purchase.getProducts().contains(productId))
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        flowProductId = productId;
        return result();
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        answer(() -> {
            for (Purchase purchase : store.purchases)
                if (connected && purchase.getPurchaseToken().equals(params.purchaseToken))
                    purchase.acknowledged = true;
            responseListener.onAcknowledgePurchaseResponse(result());
        });
    }

    /** For tests only: puts a one-time product on sale in the store of context's application. */
    public static void addTestProduct(Context context, String productId, String formattedPrice) {
        openStore(context).products.put(productId, new ProductDetails(productId, formattedPrice));
    }

    /**
     * For tests only: the user pays for productId. The purchase joins the account's purchases (so
     * queryPurchasesAsync finds it, as one made on another device); a client whose purchase flow
     * for it is open is told through its PurchasesUpdatedListener.
     */
    public static void completeTestPurchase(Context context, String productId) {
        Store store = openStore(context);
        final Purchase purchase = new Purchase(productId, "test-token-" + store.purchases.size());
        store.purchases.add(purchase);
        for (final BillingClient client : store.clients) {
            if (productId.equals(client.flowProductId)) {
                client.flowProductId = null;
                answer(() -> client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
            }
        }
    }

    private static Store openStore(Context context) {
        Context app = context.getApplicationContext();
        if (current == null || current.owner != app) {
            current = new Store();
            current.owner = app;
        }
        return current;
    }

    private BillingResult result() {
        return new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A missing listener passes here; Play Billing's build throws when no
         * PurchasesUpdatedListener is set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
