package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store behind BillingClient, one per process: the products a test or example
 * registers, the billing flow waiting for the buyer, and the purchases owned until consumed.
 * Nothing is sold or paid unless a test's or example's own call does it.
 */
public final class PlayStoreStandIn {

    static final BillingResult OK = new BillingResult(BillingClient.BillingResponseCode.OK, "");

    private static final Map<String, String> products = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static BillingFlowParams pendingFlow;
    private static PurchasesUpdatedListener pendingListener;

    private PlayStoreStandIn() {
    }

    public static synchronized void addProduct(String productId, String formattedPrice) {
        products.put(productId, formattedPrice);
    }

    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(owned);
    }

    /**
     * Whether a billing flow is waiting for the buyer.
     */
    public static synchronized boolean isFlowWaiting() {
        return pendingFlow != null;
    }

    /**
     * Forgets products, owned purchases and the waiting flow.
     */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        pendingFlow = null;
        pendingListener = null;
    }

    /**
     * The buyer pays for the waiting flow: the purchase is owned and handed, with OK, to the
     * purchases listener of the client that launched the flow.
     */
    public static Purchase completePendingPurchase() {
        PurchasesUpdatedListener listener;
        Purchase purchase;
        synchronized (PlayStoreStandIn.class) {
            if (pendingFlow == null) {
                throw new IllegalStateException("no billing flow is waiting");
            }
            purchase = new Purchase(pendingFlow.productDetailsParamsList.get(0).productDetails.getProductId(),
                    "GPA." + UUID.randomUUID(), UUID.randomUUID().toString(),
                    new AccountIdentifiers(pendingFlow.obfuscatedAccountId, pendingFlow.obfuscatedProfileId));
            owned.add(purchase);
            listener = pendingListener;
            pendingFlow = null;
            pendingListener = null;
        }
        // The listener runs on the thread that called this method, whereas Play Billing delivers
        // purchase updates on the main thread.
        listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
        return purchase;
    }

    /**
     * The buyer closes the waiting flow: USER_CANCELED and no purchases.
     */
    public static void cancelPendingPurchase() {
        PurchasesUpdatedListener listener;
        synchronized (PlayStoreStandIn.class) {
            if (pendingFlow == null) {
                throw new IllegalStateException("no billing flow is waiting");
            }
            listener = pendingListener;
            pendingFlow = null;
            pendingListener = null;
        }
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, ""), null);
    }

    static synchronized List<ProductDetails> findProducts(List<QueryProductDetailsParams.Product> query) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : query) {
            String price = products.get(product.productId);
            if (price != null) {
                found.add(new ProductDetails(product.productId, price));
            }
        }
        return found;
    }

    static synchronized BillingResult startFlow(BillingFlowParams params, PurchasesUpdatedListener listener) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            }
        }
        pendingFlow = params;
        pendingListener = listener;
        return OK;
    }

    static synchronized BillingResult consume(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(purchase);
                return OK;
            }
        }
        return new BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
    }
}
