package api;

import android.app.Activity;

import app.core.PurchaseManager;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.ServerOrder;

/**
 * Has the server verify a Play purchase against its order (the obfuscated profile id); a verified
 * purchase is consumed and reported as paySuccess. The listener may be null (restored purchases).
 */
public class PurchaseHandler {

    private final Purchase purchase;
    private final StarwaveListener.IPayListener listener;

    public PurchaseHandler(Activity activity, Purchase purchase, StarwaveListener.IPayListener listener) {
        this.purchase = purchase;
        this.listener = listener;
    }

    public void execute() {
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        // The order id is null when the purchase has no account identifiers, and paySuccess then
        // receives null.
        String orderId = identifiers == null ? null : identifiers.getObfuscatedProfileId();
        ApiClient.post("verify", ServerOrder.class, (order, errorCode, errorMessage) -> {
            if (errorCode == 0) {
                // Consumption happens only after the server verifies; a refused or failed verify
                // leaves the purchase unconsumed.
                PurchaseManager.getInstance().consumePurchase(purchase);
                if (listener != null) {
                    listener.paySuccess(orderId);
                }
            } else if (listener != null) {
                listener.payFail(errorMessage);
            }
        }, "orderId", orderId,
                "productId", purchase.getProducts().get(0),
                "purchaseToken", purchase.getPurchaseToken());
    }
}
