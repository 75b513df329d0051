/*
 * Drives the account screens as a player would, starting each activity from the intent the
 * previous screen launched, and checks what reaches Lua. One test switches to a second guest and
 * then back to the first from the remembered list. The other opens the exit dialog twice and
 * checks that cancelling keeps the floating ball while confirming removes it.
 */
package com.renvidor.memestar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.view.StarwaveAccountView;
import com.renvidor.sdk.view.StarwaveMainView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.SdkManager;

import java.util.ArrayList;
import java.util.List;

public class AccountTest extends GameTestBase {

    <T extends Activity> T open(Class<T> type, Activity from) {
        // Takes the activity the previous screen asked to start and fails unless it is the
        // expected class. Building from that same intent keeps its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // Switching enabled; account screen → another login, then back to the first remembered user.
    @Test
    public void switchAccountThroughAccountScreen() {
        assertEquals(1, call("sdkSwitchEnable", ""));
        initSdk();
        String first = loginAsGuest();

        call("sdkSwitchAccount", "");
        StarwaveAccountView accounts = open(StarwaveAccountView.class, activity);
        accounts.findViewById(R.id.sw_other_login).performClick();
        open(StarwaveMainView.class, accounts).findViewById(R.id.sw_guest).performClick();
        // The switch callback has the same layout as login, "name|code|uid#...", so field 2 before
        // the first '#' is the new user id.
        String second = awaitLua("sdkCallGameSwitchAccount").split("\\|")[2].split("#")[0];
        assertNotEquals(first, second);

        call("sdkSwitchAccount", "");
        ViewGroup list = open(StarwaveAccountView.class, activity).findViewById(R.id.sw_user_list);
        // Two entries: the first guest and the second one, both remembered by UserStore.
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick();
        // Code 2 followed by the first uid shows that picking the first list entry switched back
        // to that user.
        await(() -> lua("sdkCallGameSwitchAccount").startsWith("sdkCallGameSwitchAccount|2|" + first + "#"));
    }

    // Exit dialog: cancel → exitCancel only, session kept; confirm → exitSuccess and the float ball removed.
    @Test
    public void exitDialogCancelKeepsSessionConfirmClearsIt() {
        initSdk();
        loginAsGuest();
        call("sdkSetAssitiveBall", "1");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertNotNull(decor.findViewById(R.id.sw_float_ball));

        List<String> events = new ArrayList<>();
        StarwaveListener.IExitListener listener = new StarwaveListener.IExitListener() {
            public void exitSuccess(String res) { events.add("success"); }
            public void exitCancel() { events.add("cancel"); }
        };
        SdkManager.getInstance().exit(activity, "t", "m", listener);
        // The negative button is the cancel choice. Requesting the ball again right after proves
        // the session survived.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        call("sdkSetAssitiveBall", "1");
        assertEquals(List.of("cancel"), events);
        assertNotNull(decor.findViewById(R.id.sw_float_ball));

        SdkManager.getInstance().exit(activity, "t", "m", listener);
        // After the positive button, asking for the ball again must not bring it back, which shows
        // that exit cleared the state the ball depends on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        call("sdkSetAssitiveBall", "1");
        assertEquals(List.of("cancel", "success"), events);
        assertNull(decor.findViewById(R.id.sw_float_ball));
    }
}
