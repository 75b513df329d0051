import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;
import com.game.core.GameHelper;
import com.renvidor.memestar.MainActivity;
import com.renvidor.memestar.R;
import com.renvidor.sdk.view.StarwaveMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import shadow.ShadowGameHelper;

import java.util.function.BooleanSupplier;

/**
 * Starts the program and plays the game's part: the calls its Lua code makes through GameHelper.
 * What reaches Lua is printed by ShadowGameHelper. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start(18080);
        // The store's products, as the game's publisher set them up in Play.
        PlayStoreStandIn.addProduct("com.renvidor.memestar.60", "$0.99");
        PlayStoreStandIn.addProduct("com.renvidor.memestar.300", "$4.99");

        // setup() takes the activity through create, start and resume, so MainActivity is live
        // before any sdkCallFunc reaches it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        GameHelper.sdkCallFunc("sdkInit", "", 0, 0, "");
        // The pay-item callback is taken as the sign that init has gone through.
        await(() -> reached("sdkCallGamePayitem"));

        // No remembered user: the SDK's login screen opens and the player picks "guest".
        GameHelper.sdkCallFunc("sdkLogin", "", 0, 0, "");
        // Idling the main looper lets the login call post its activity start, so
        // getNextStartedActivity below can find the login screen's intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent loginScreen = shadowOf(activity).getNextStartedActivity();
        // Robolectric records started activities but does not launch them, so the login screen is
        // built by hand from the captured intent.
        StarwaveMainView mainView = Robolectric.buildActivity(StarwaveMainView.class, loginScreen).setup().get();
        mainView.findViewById(R.id.sw_guest).performClick();
        await(() -> reached("sdkCallGameLogin"));
        // The callback is split on '|' and field 2 is cut at '#'. For example,
        // "sdkCallGameLogin|0|u42#tok" gives "u42#tok" and then the user id "u42".
        String userId = last("sdkCallGameLogin").split("\\|")[2].split("#")[0];

        // A top-up: the order goes to the server, Play shows its flow and the player pays.
        GameHelper.sdkCallFunc("sdkTopup", "cp-1001#" + userId + "#s1#gem_60#0.99#USD#{}", 0, 0, "");
        // The billing flow opens only after the server's order reply, so this wait covers the
        // order round trip.
        await(PlayStoreStandIn::isFlowWaiting);
        PlayStoreStandIn.completePendingPurchase();
        // The step is done once any order the server holds for the app id is marked paid.
        await(() -> server.getOrders("YOUR_APP_ID").values().stream().anyMatch(o -> o.get("paid").getAsBoolean()));
        System.out.println("Server orders: " + server.getOrders("YOUR_APP_ID").values());

        GameHelper.sdkCallFunc("sdkPreloadAd", "reward_unit", 0, 0, "");
        await(() -> reached("sdkCallGamePreloadAd"));
        GameHelper.sdkCallFunc("sdkShowAd", "reward_unit#shop", 0, 0, "");
        // last returns the newest show-ad callback, so this waits until the latest one begins with
        // 6.
        await(() -> last("sdkCallGameShowAd") != null && last("sdkCallGameShowAd").startsWith("sdkCallGameShowAd|6"));

        System.out.println("deviceName -> " + GameHelper.callFunc("deviceName", "", 0, 0, ""));
        System.out.println("deviceFreeRam -> " + GameHelper.sdkCallFunc("deviceFreeRam", "", 0, 0, ""));
    }

    private static boolean reached(String function) {
        return last(function) != null;
    }

    /**
     * Scans the whole record and keeps the newest match, or returns null if there is none.
     * Matching on the name plus '|' stops a name from matching a longer name that shares its
     * prefix.
     */
    private static String last(String function) {
        String found = null;
        for (String call : ShadowGameHelper.calls) {
            if (call.startsWith(function + "|")) {
                found = call;
            }
        }
        return found;
    }

    /**
     * Runs the main thread's work until the condition holds; server calls answer from another
     * thread.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 passes with 10 ms sleeps give about five seconds before the test fails. Idling on
        // each pass runs the main-thread callbacks that ApiClient posts from its worker thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
