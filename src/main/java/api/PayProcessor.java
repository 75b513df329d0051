/*
 * A Google Play payment takes two steps. First, post order sends the uid, server id, both goods
 * ids, price, unit and extra data, and the returned ServerOrder supplies the server's order id.
 * That id is written into the same OrderInfo, and then PurchaseManager.pay starts the billing
 * flow. A refusal or a failed call goes to payFail, and no billing starts.
 */
package api;

import android.app.Activity;

import app.core.PurchaseManager;

import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.OrderInfo;
import com.renvidor.sdk.data.model.ServerOrder;

/**
 * Creates the server order for a Google Play payment, then starts the billing flow with its id.
 */
public class PayProcessor {

    private final OrderInfo orderInfo;
    private final StarwaveListener.IPayListener listener;

    public PayProcessor(Activity activity, OrderInfo orderInfo, StarwaveListener.IPayListener listener) {
        this.orderInfo = orderInfo;
        this.listener = listener;
    }

    public void execute() {
        ApiClient.post("order", ServerOrder.class, (order, errorCode, errorMessage) -> {
            if (errorCode == 0) {
                // The id is written into the OrderInfo before pay, so the billing flow starts with
                // the server's order id.
                orderInfo.setOrderId(order.getOrderId());
                PurchaseManager.getInstance().pay(orderInfo);
            } else {
                listener.payFail(errorMessage);
            }
        }, "uid", orderInfo.getUid(),
                "serverId", orderInfo.getServerId(),
                "cpOrderId", orderInfo.getCpOrderId(),
                "gameGoodsId", orderInfo.getGameGoodsId(),
                "googleGoodsId", orderInfo.getGoogleGoodsId(),
                "price", orderInfo.getGoodsPrice(),
                "unit", orderInfo.getGoodsPriceUnit(),
                "extData", orderInfo.getExtData());
    }
}
