/*
 * report posts payerror with the channel and the order's cp id, Google goods id, price and unit.
 * Whatever the answer, payError is called exactly once. An accepted report gives a fixed message
 * naming the channel; otherwise the server's or the connection's error text is passed on.
 */
package api;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.OrderInfo;

/**
 * Reports an order asked for on a pay channel this SDK cannot serve; the payment ends in payError.
 */
public class PayErrorReporter {

    private final OrderInfo orderInfo;
    private final StarwaveListener.IPayListener listener;

    public PayErrorReporter(Activity activity, OrderInfo orderInfo, StarwaveListener.IPayListener listener) {
        this.orderInfo = orderInfo;
        this.listener = listener;
    }

    public void report(String channel) {
        ApiClient.post("payerror", JsonObject.class, (reply, errorCode, errorMessage) -> {
            // For example, channel "7" with errorCode 0 gives "pay channel 7 is not supported".
            listener.payError(errorCode == 0 ? "pay channel " + channel + " is not supported" : errorMessage);
        }, "channel", channel,
                "cpOrderId", orderInfo.getCpOrderId(),
                "goodsId", orderInfo.getGoogleGoodsId(),
                "price", orderInfo.getGoodsPrice(),
                "unit", orderInfo.getGoodsPriceUnit());
    }
}
