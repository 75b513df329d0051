package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Play Billing's BillingClient, served by PlayStoreStandIn. Connecting always
 * succeeds; every listener is called directly on the calling thread, before the method returns.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, unlike Play Billing, which needs it to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        // The stand-in store has no pending payments, so there is nothing to enable.
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTED;
        listener.onBillingSetupFinished(PlayStoreStandIn.OK);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(PlayStoreStandIn.OK, PlayStoreStandIn.findProducts(params.productList));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // The params are ignored, so every owned purchase is returned whatever product type is
        // asked, unlike Play Billing, which filters by type.
        listener.onQueryPurchasesResponse(PlayStoreStandIn.OK, PlayStoreStandIn.getOwnedPurchases());
    }

    /**
     * OK means the flow now waits for PlayStoreStandIn.completePendingPurchase or
     * cancelPendingPurchase. A product still owned is refused as ITEM_ALREADY_OWNED, also told to
     * the purchases listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // There is no connection check, so a flow starts even before startConnection, where Play
        // Billing returns SERVICE_DISCONNECTED.
        BillingResult result = PlayStoreStandIn.startFlow(params, purchasesUpdatedListener);
        if (result.getResponseCode() != BillingResponseCode.OK) {
            purchasesUpdatedListener.onPurchasesUpdated(result, null);
        }
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(PlayStoreStandIn.consume(params.purchaseToken), params.purchaseToken);
    }
}
