/*
 * Covers SDK init, pricing, login through the login screen, and resuming a session after a
 * relaunch or recreation. It also covers the loading HUD, generated guests when the store is
 * disabled, and refused logins. Tests read the Lua calls recorded by ShadowGameHelper, the log
 * lines, and the server's stored tokens, roles and orders. meta() exposes the package's mutable
 * meta-data, so a test can point code that reads sw_server_url afterwards at another server.
 */
package com.renvidor.memestar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import com.android.billingclient.api.PlayStoreStandIn;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;
import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.UserInfo;
import com.renvidor.sdk.view.StarwaveMainView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.core.*;
import shadow.ShadowGameHelper;
import task.EmailLoginTask;

import java.lang.reflect.Field;

public class InitLoginTest extends GameTestBase {

    static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    /**
     * Counts recorded Lua calls by prefix, so a prefix that includes the code, such as
     * "sdkCallGameInit|0|1", counts only successes.
     */
    static long count(String prefix) {
        return ShadowGameHelper.calls.stream().filter(c -> c.startsWith(prefix)).count();
    }

    Bundle meta() {
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
    }

    // Init → Lua init success, then goods ids from the server priced by Play.
    @Test
    public void initReportsSuccessAndPrices() {
        initSdk();
        assertEquals("sdkCallGameInit|0|1", lua("sdkCallGameInit"));
        // The pay-item argument is each SKU followed by the price Play reported, joined by a
        // comma.
        assertEquals("sdkCallGamePayitem|0|" + SKU + ",$0.99", lua("sdkCallGamePayitem"));
    }

    // Unreachable server retried twice, the third failure reported once; goods unknown to Play → code 1.
    @Test
    public void initFailureRetriedThenReported_unpricedGoodsFail() {
        String url = meta().getString("sw_server_url");
        // Nothing is expected to answer on port 1, so every init request fails.
        meta().putString("sw_server_url", "http://127.0.0.1:1/");
        call("sdkInit", "");
        assertTrue(awaitLua("sdkCallGameInit").startsWith("sdkCallGameInit|1|"));
        assertEquals(1, count("sdkCallGameInit|"));
        // Three failure logs mean the first try plus two retries, while the Lua count above stays
        // at 1.
        assertEquals(3, ShadowLog.getLogsForTag("StarwaveSdk").stream()
                .filter(l -> l.msg.startsWith("server call init failed")).count());

        meta().putString("sw_server_url", url);
        // After the reset Play knows no products, so init succeeds but pricing reports code 1.
        PlayStoreStandIn.reset();
        call("sdkInit", "");
        await(() -> count("sdkCallGameInit|0|1") == 1);
        assertTrue(awaitLua("sdkCallGamePayitem").startsWith("sdkCallGamePayitem|1|"));
    }

    // Guest login from the login screen → Lua login; analytics ids, push user, push token on the server.
    @Test
    public void guestLoginReportsUserAndSetsServices() {
        initSdk();
        String uid = loginAsGuest();
        UserInfo user = UserStore.getInstance().getCurrentUser();
        // The login argument is uid, token, token expiry, channel, app id and platform, separated
        // by '#'.
        assertEquals("sdkCallGameLogin|1|" + uid + "#" + user.getToken() + "#" + user.getTokenExpire()
                + "#001#" + APP_ID + "#android", lua("sdkCallGameLogin"));
        assertTrue(logged("AppsFlyer", "setCustomerUserId " + uid));
        assertTrue(logged("FirebaseAnalytics", "setUserId " + uid));
        assertTrue(logged("OneSignal", "setExternalUserId " + uid));
        // The push token reaches the server asynchronously after login, so the test waits for it.
        await(() -> server.getPushTokens(APP_ID).containsKey(uid));
        JsonObject push = server.getPushTokens(APP_ID).get(uid);
        assertEquals(OneSignal.getDeviceState().getUserId(), push.get("pushUid").getAsString());
        assertEquals(OneSignal.getDeviceState().getPushToken(), push.get("pushToken").getAsString());
    }

    // After a relaunch the remembered user resumes without the screen; a purchase left owned is verified and consumed.
    @Test
    public void relaunchResumesRememberedUserAndRestoresPurchase() throws Exception {
        initSdk();
        String uid = loginAsGuest();
        call("sdkTopup", "cp1#" + uid + "#s1#gem_60#0.99#USD#x");
        await(PlayStoreStandIn::isFlowWaiting);
        // Releasing the purchase manager before Play completes the purchase leaves it owned but
        // unhandled, as after a crash.
        PurchaseManager.getInstance().release();   // the app dies before Play reports the purchase
        PlayStoreStandIn.completePendingPurchase();
        assertEquals(1, PlayStoreStandIn.getOwnedPurchases().size());

        // Clearing the same singletons as GameTestBase imitates a new process while UserStore's
        // saved users remain.
        for (Class<?> c : new Class<?>[]{SdkManager.class, LoginManager.class, UserStore.class, PurchaseManager.class}) {
            setStatic(c, "instance", null);
        }
        ShadowGameHelper.calls.clear();
        initSdk();
        call("sdkLogin", "");
        assertTrue(awaitLua("sdkCallGameLogin").startsWith("sdkCallGameLogin|1|" + uid + "#"));
        // No started activity shows the remembered user resumed without the login screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The purchase leaves Play's owned list only once consumed, and the server must then hold
        // a paid order for this uid.
        await(() -> PlayStoreStandIn.getOwnedPurchases().isEmpty());
        assertTrue(server.getOrders(APP_ID).values().stream().anyMatch(o ->
                o.get("userId").getAsString().equals(uid) && o.get("paid").getAsBoolean()));
    }

    // A recreated activity inits, logs in and loads ads again.
    @Test
    public void recreatedActivityReachesGameAgain() {
        initSdk();
        loginAsGuest();
        // recreate() gives a new MainActivity instance, so the field is replaced before the game's
        // calls go to it.
        activity = controller.recreate().get();
        ShadowGameHelper.calls.clear();
        initSdk();
        call("sdkLogin", "");
        assertTrue(awaitLua("sdkCallGameLogin").startsWith("sdkCallGameLogin|1|"));
        call("sdkPreloadAd", "unit1");
        assertEquals("sdkCallGamePreloadAd|1|", lua("sdkCallGamePreloadAd"));
    }

    // Loading HUD shown twice: one dismiss leaves none on screen.
    @Test
    public void secondLoadingReplacesFirst() {
        SdkManager.getInstance().showLoading(activity);
        SdkManager.getInstance().showLoading(activity);
        SdkManager.getInstance().dismissLoading();
        // Checking every dialog ever shown catches a first HUD left open when the second replaced
        // it.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    // Store disabled → a refused generated guest is Login fail; then one is registered, its credentials shown, login reported.
    @Test
    public void storeDisabledGeneratesGuestAndShowsCredentials() throws Exception {
        initSdk();
        // Store status 2 makes sdkLogin create a guest itself instead of opening the login screen.
        SdkManager.getInstance().getAppInfo().setStoreStatus(2);
        Field appKey = SdkManager.class.getDeclaredField("appKey");
        appKey.setAccessible(true);
        // A wrong app key makes the server refuse the generated guest, which reaches Lua as "Login
        // fail".
        appKey.set(SdkManager.getInstance(), "revoked");
        call("sdkLogin", "");
        assertEquals("sdkCallGameLogin|0|Login fail", awaitLua("sdkCallGameLogin"));
        appKey.set(SdkManager.getInstance(), "YOUR_APP_KEY");
        ShadowGameHelper.calls.clear();
        call("sdkLogin", "");
        assertTrue(awaitLua("sdkCallGameLogin").startsWith("sdkCallGameLogin|1|"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The generated credentials are shown in a dialog, and the email includes "@", the app id
        // and ".com".
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("@" + APP_ID + ".com"));
    }

    /**
     * Keeps the user from the last success or failure so that tests can wait on those fields.
     * Errors are ignored.
     */
    static class Rec implements StarwaveListener.ILoginListener {
        UserInfo ok, fail;
        public void loginSuccess(UserInfo u) { ok = u; }
        public void loginFail(UserInfo u) { fail = u; }
        public void loginError() { }
    }

    // Taken guest email → 28; login screen: empty field and wrong password stay open; refused session → Login fail.
    @Test
    public void loginRefusals() {
        initSdk();
        call("sdkLogin", "");
        StarwaveMainView view = Robolectric.buildActivity(StarwaveMainView.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The nanoTime suffix keeps the email unused on a server that outlives a single test.
        String email = "e" + System.nanoTime() + "@x.com";
        Rec first = new Rec(), second = new Rec();
        new EmailLoginTask(activity, first, false).execute(email, "pw1", "isguest");
        await(() -> first.ok != null);
        // Registering the same email again must fail with error code 28 while still returning a
        // user body.
        new EmailLoginTask(activity, second, false).execute(email, "pw2", "isguest");
        await(() -> second.fail != null);
        assertEquals(28, second.fail.getErrorCode());

        view.findViewById(R.id.sw_login).performClick();
        // With both fields empty, a toast appears and no request is expected.
        assertEquals(view.getString(R.string.sw_txt_empty_field), ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.sw_email)).setText(email);
        ((EditText) view.findViewById(R.id.sw_password)).setText("bad");
        view.findViewById(R.id.sw_login).performClick();
        await(() -> "wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the screen open and sends nothing to Lua.
        assertFalse(view.isFinishing());
        assertNull(lua("sdkCallGameLogin"));

        UserInfo bogus = new UserInfo();
        bogus.setUserId(first.ok.getUserId());
        bogus.setToken("bogus");
        // A current user with an invalid token makes the session call fail, and sdkLogin reports
        // "Login fail" instead of opening the screen.
        UserStore.getInstance().selectUser(bogus);
        call("sdkLogin", "");
        assertEquals("sdkCallGameLogin|0|Login fail", awaitLua("sdkCallGameLogin"));
    }
}
