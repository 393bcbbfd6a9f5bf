// Stand-in for Google Play Billing's QueryPurchasesParams: the product type whose purchases are asked for.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /** The stand-in sells one-time products only, so the type changes nothing. */
        public Builder setProductType(String productType) {
            return this;
        }

        /**
         * No type is needed here; Play Billing's build throws without one.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
