package com.renvidor.memestar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.StarwaveSdk;
import com.renvidor.sdk.data.model.AppInfo;
import com.renvidor.sdk.data.model.OrderInfo;
import com.renvidor.sdk.view.StarwaveOpView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import api.PurchaseHandler;
import app.core.SdkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class PayTest extends GameTestBase {

    /**
     * Listener outcomes in arrival order. Tests poll its size and compare the whole list.
     */
    final List<String> results = new ArrayList<>();
    final StarwaveListener.IPayListener rec = new StarwaveListener.IPayListener() {
        public void paySuccess(String m) { results.add("success"); }
        public void payFail(String m) { results.add("fail"); }
        public void payClose(String m) { results.add("close"); }
        public void payError(String m) { results.add("error"); }
    };

    List<JsonObject> orders(String uid) {
        return server.getOrders(APP_ID).values().stream()
                .filter(o -> o.get("userId").getAsString().equals(uid)).collect(Collectors.toList());
    }

    List<JsonObject> payErrors(String uid) {
        return server.getPayErrors(APP_ID).stream()
                .filter(o -> o.get("userId").getAsString().equals(uid)).collect(Collectors.toList());
    }

    /** Waits for the billing flow, then buys (or cancels) in the Play Store. */
    static Purchase store(boolean buy) {
        await(PlayStoreStandIn::isFlowWaiting);
        if (buy) {
            return PlayStoreStandIn.completePendingPurchase();
        }
        PlayStoreStandIn.cancelPendingPurchase();
        return null;
    }

    void pay(String uid) {
        // cp-2 is the cpOrderId that payChannels later finds in the server's pay error.
        StarwaveSdk.getInstance().pay(activity, new OrderInfo(uid, "s1", "cp-2", "gem_60", SKU, 0.99f, "{}", "USD"), rec);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // sdkTopup (empty params) → server order with the game's fields → Play flow → verified → consumed.
    @Test
    public void topupCreatesVerifiesAndConsumesOrder() {
        initSdk();
        String uid = loginAsGuest();
        // cp-1, uid, s1, gem_60 and USD end up in the order's cpOrderId, uid, serverId,
        // gameGoodsId and unit. The 0.99 price is not checked, and the last field is empty.
        call("sdkTopup", "cp-1#" + uid + "#s1#gem_60#0.99#USD#");
        store(true);
        // An empty owned list means the purchase was consumed after the order was marked paid.
        await(() -> orders(uid).size() == 1 && orders(uid).get(0).get("paid").getAsBoolean()
                && PlayStoreStandIn.getOwnedPurchases().isEmpty());
        JsonObject order = orders(uid).get(0);
        assertEquals(uid + "|s1|cp-1|gem_60", order.get("uid").getAsString() + "|" + order.get("serverId").getAsString()
                + "|" + order.get("cpOrderId").getAsString() + "|" + order.get("gameGoodsId").getAsString());
        // goodsId holds the Play SKU, apart from the game's own gem_60.
        assertEquals(SKU, order.get("goodsId").getAsString());
        assertEquals("USD", order.get("unit").getAsString());
    }

    // Pay listener outcomes: cancel → payClose; bought → paySuccess; verifying it again → payFail.
    @Test
    public void payOutcomesReachListener() {
        initSdk();
        String uid = loginAsGuest();
        pay(uid);
        store(false);
        // Cancelling the flow gives one result, close.
        await(() -> results.size() == 1);
        pay(uid);
        Purchase purchase = store(true);
        await(() -> results.size() == 2 && PlayStoreStandIn.getOwnedPurchases().isEmpty());
        // Replays the purchase that was already verified and consumed. The result is fail, and
        // still only one order is paid.
        new PurchaseHandler(activity, purchase, rec).execute();
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList("close", "success", "fail"), results);
        assertEquals(1, orders(uid).stream().filter(o -> o.get("paid").getAsBoolean()).count());
    }

    // Pay channels: before login ignored; other channel → pay error; tp-open picker; none → toast.
    @Test
    public void payChannels() {
        initSdk();
        AppInfo app = SdkManager.getInstance().getAppInfo();
        // uid 0 pays before login and records nothing, which the size-1 wait below depends on.
        pay("0");
        String uid = loginAsGuest();
        // Only channel 5, not the Play one, so pay reports error and the server logs a pay error
        // with that channel.
        app.setCzmethods(new int[]{5});
        pay(uid);
        await(() -> results.size() == 1);
        JsonObject error = payErrors(uid).get(0);
        assertEquals("5", error.get("channel").getAsString());
        assertEquals("cp-2", error.get("cpOrderId").getAsString());

        app.setCzmethods(new int[]{18, 5});
        // Two channels with tpOpen 1 open the StarwaveOpView picker instead of paying at once.
        app.setTpOpen(1);
        pay(uid);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(StarwaveOpView.class.getName(), picker.getComponent().getClassName());
        StarwaveOpView view = Robolectric.buildActivity(StarwaveOpView.class, picker).setup().get();
        ViewGroup list = view.findViewById(com.renvidor.sdk.R.id.sw_channel_list);
        assertEquals(2, list.getChildCount());
        // Clicking the second row gives a second error.
        list.getChildAt(1).performClick();
        await(() -> results.size() == 2);

        app.setCzmethods(null);
        // With no channels, a toast is shown and neither the listener nor the server hears
        // anything.
        pay(uid);
        assertEquals(activity.getString(com.renvidor.sdk.R.string.sw_txt_product_id_is_empty),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("error", "error"), results);
        assertEquals(2, payErrors(uid).size());
        // None of these paths created an order.
        assertTrue(orders(uid).isEmpty());
    }
}
