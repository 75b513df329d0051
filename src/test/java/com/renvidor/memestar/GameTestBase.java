/*
 * Gives each test a freshly started program: a local SDK server, cleared singletons and static
 * counters, Play products reset, and a running MainActivity. call, lua, await and awaitLua let
 * tests drive the game's entry points and observe what reaches Lua. initSdk and loginAsGuest build
 * on these to give tests an initialised SDK and a logged-in guest. An @After step clears library
 * static state that otherwise carries over between tests.
 */
package com.renvidor.memestar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;
import com.game.core.GameHelper;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.onesignal.OneSignal;
import com.renvidor.sdk.view.StarwaveMainView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.LoginManager;
import app.core.PurchaseManager;
import app.core.RewardAdManager;
import app.core.SdkManager;
import app.core.UserStore;
import sdkserver.SdkServer;
import shadow.ShadowGameHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the program as a fresh process would: the SDK server stand-in, MainActivity, and the game's
 * calls through GameHelper; what reaches Lua is read from ShadowGameHelper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected static final String APP_ID = "YOUR_APP_ID";
    protected static final String SKU = "com.renvidor.memestar.60";

    protected SdkServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startProgram() throws Exception {
        // The server is started on a fixed port for every test.
        server = SdkServer.start(18080);
        // The JVM keeps static singletons between tests, so each one is nulled to be recreated on
        // first use as in a new process.
        for (Class<?> singleton : new Class<?>[]{SdkManager.class, LoginManager.class, UserStore.class,
                PurchaseManager.class, RewardAdManager.class}) {
            setStatic(singleton, "instance", null);
        }
        setStatic(MainActivity.class, "initTimes", 0);
        setStatic(MainActivity.class, "UPDATE_CANCEL_TIMES", 0);
        ShadowGameHelper.calls.clear();
        PlayStoreStandIn.reset();
        // Gives Play a price for the test SKU; initReportsSuccessAndPrices expects "$0.99" back in
        // the pay-item callback.
        PlayStoreStandIn.addProduct(SKU, "$0.99");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void resetStandIns() {
        // These library classes keep static state, so it is reset after each test.
        OneSignal.reset();
        AppUpdateManagerFactory.setAvailableVersionCode(0);
        FirebaseRemoteConfig.setServerValues(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField only sees fields declared on that exact class, so the name must belong
        // to it and not to a superclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The game's call; then the main thread runs what it posted.
     */
    protected static int call(String function, String arg) {
        int result = GameHelper.sdkCallFunc(function, arg, 0, 0, "");
        // Idling the main looper runs whatever the call posted, so effects on the main thread are
        // visible as soon as call returns.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * The last call of that Lua function as "function|code|argument", or null.
     */
    protected static String lua(String function) {
        String found = null;
        // ShadowGameHelper.calls is in call order, so the last match wins. For example, after init
        // fails and then succeeds, the success entry is returned.
        for (String call : ShadowGameHelper.calls) {
            if (call.startsWith(function + "|")) {
                found = call;
            }
        }
        return found;
    }

    /**
     * Runs the main thread's work until the condition holds; server calls answer from another thread.
     */
    protected static void await(BooleanSupplier condition) {
        // The check runs up to 500 times with 10 ms sleeps, about five seconds before "timed out".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    protected static String awaitLua(String function) {
        // Returns the last matching call, which is not always the one that ended the wait if
        // several arrived together.
        await(() -> lua(function) != null);
        return lua(function);
    }

    protected void initSdk() {
        call("sdkInit", "");
        // Waiting for both the init and pay-item callbacks means later tests start with the goods
        // list already delivered.
        awaitLua("sdkCallGameInit");
        awaitLua("sdkCallGamePayitem");
    }

    /**
     * Logs in as the game would with no remembered user: the SDK's login screen opens and the
     * player picks "guest". Returns the user id the game received.
     */
    protected String loginAsGuest() {
        call("sdkLogin", "");
        Intent loginScreen = shadowOf(activity).getNextStartedActivity();
        assertNotNull(loginScreen);
        StarwaveMainView mainView = Robolectric.buildActivity(StarwaveMainView.class, loginScreen).setup().get();
        mainView.findViewById(R.id.sw_guest).performClick();
        // For "sdkCallGameLogin|1|uid#token#...", field 2 before the first '#' is the uid.
        return awaitLua("sdkCallGameLogin").split("\\|")[2].split("#")[0];
    }
}
