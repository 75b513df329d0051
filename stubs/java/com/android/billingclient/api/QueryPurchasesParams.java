package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's QueryPurchasesParams. The stand-in store only sells in-app products,
 * so the product type does not narrow the answer.
 */
public final class QueryPurchasesParams {

    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * An unset product type passes here; Play Billing's build throws.
         */
        public QueryPurchasesParams build() {
            return params;
        }
    }
}
