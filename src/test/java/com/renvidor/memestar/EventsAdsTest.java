/*
 * Checks analytics events, role reporting, the store-page fallback and the ad calls by reading
 * captured log lines and the Lua calls recorded by ShadowGameHelper. The helpers count log entries
 * by tag and prefix and filter Lua calls by function name. Tests that need a user call initSdk and
 * loginAsGuest first.
 */
package com.renvidor.memestar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.google.gson.JsonObject;
import com.renvidor.sdk.view.StarwaveAccountView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import shadow.ShadowGameHelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class EventsAdsTest extends GameTestBase {

    /**
     * Counts every captured entry under the tag whose message starts with the prefix, across the
     * whole test so far.
     */
    static long logs(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    /** How many times the event reached both AppsFlyer and Firebase. */
    static long sent(String event) {
        // The trailing space in the prefix keeps, for example, "finish_guide" from also matching a
        // longer event name.
        long af = logs("AppsFlyer", "logEvent " + event + " ");
        // Fails as soon as the two analytics logs disagree, so every sent check also proves both
        // received the event.
        assertEquals(af, logs("FirebaseAnalytics", "logEvent " + event + " "));
        return af;
    }

    static List<String> luaCalls(String function) {
        // The '|' suffix keeps a function name from matching longer names that begin with it.
        return ShadowGameHelper.calls.stream().filter(c -> c.startsWith(function + "|")).collect(Collectors.toList());
    }

    // Purchase and game events; only finish_* events take a value.
    @Test
    public void gameEventsAreTracked() {
        call("sdkTopupFinish", "cp-1#0.99#USD");
        call("sdkReportEvent", "finish_guide#3");
        call("sdkReportEvent", "some_event");
        // "other#1" carries a value but is not a finish_ event, so it must not be sent at all.
        // "some_event" has no value and is sent.
        call("sdkReportEvent", "other#1");
        assertEquals(1, sent("purchase"));
        assertEquals(1, sent("finish_guide"));
        assertEquals(1, sent("some_event"));
        assertEquals(0, sent("other"));
    }

    // Role creation / level-up (empty last field) reach the server field by field, analytics and the push tag.
    @Test
    public void reportDataSendsRole() {
        initSdk();
        String uid = loginAsGuest();
        // The fields parse as type 2, zone s1, role r1, name Hero, zone name "Server One", level 5
        // and vip "extra". The sixth and eighth fields appear nowhere in the stored role.
        call("sdkReportData", "2#s1#r1#Hero#Server One#x#5#y#extra");
        // Roles are stored under "uid/roleId". The server answers on another thread, so the test
        // waits instead of reading at once.
        await(() -> server.getRoles(APP_ID).containsKey(uid + "/r1"));
        JsonObject role = server.getRoles(APP_ID).get(uid + "/r1");
        assertEquals("r1|Hero|s1|Server One|5|extra", String.join("|", Arrays.asList("roleId", "roleName",
                "zoneId", "zoneName", "level", "vipLevel").stream().map(k -> role.get(k).getAsString())
                .collect(Collectors.toList())));
        assertEquals(1, sent("complete_registration"));
        // Type 2 also sets the push tag gameserver to the zone id.
        assertEquals(1, logs("OneSignal", "sendTag gameserver=s1"));

        // Type 4 with an empty last field updates the same role's level to 6 and sends level_up.
        call("sdkReportData", "4#s1#r1#Hero#Server One#x#6#y#");
        await(() -> server.getRoles(APP_ID).get(uid + "/r1").get("level").getAsString().equals("6"));
        assertEquals(1, sent("level_up"));

        // Too few fields returns -1. The counts below stay at 1, so nothing was sent or tagged.
        assertEquals(-1, call("sdkReportData", "2#s1"));
        assertEquals(1, sent("complete_registration"));
        assertEquals(1, logs("OneSignal", "sendTag"));
    }

    // No Play Store → store page; with it → the review flow and no store page.
    @Test
    public void reviewFallsBackToStorePage() {
        call("sdkReviewApp", "");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Without the store app installed, sdkReviewApp falls back to the details URL built from
        // the package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.renvidor.memestar", page.getDataString());

        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        // Installing the store package switches sdkReviewApp to the in-app flow, which logs
        // completion and starts no activity.
        shadowOf(activity.getPackageManager()).installPackage(vending);
        call("sdkReviewApp", "");
        assertEquals(1, logs("StarwaveSdk", "launchReviewFlow finished"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Preload, ready, show codes in order, not ready.
    @Test
    public void rewardedAdShowFlow() {
        initSdk();
        assertEquals(0, call("sdkAdIsReady", "unit1"));
        // Showing before any preload is part of the run, so its callback comes first in the
        // recorded list.
        call("sdkShowAd", "unit1#shop");
        call("sdkPreloadAd", "unit1");
        assertEquals("sdkCallGamePreloadAd|1|", lua("sdkCallGamePreloadAd"));
        assertEquals(1, call("sdkAdIsReady", "unit1"));
        call("sdkShowAd", "unit1#shop");
        // The list holds every show callback from both sdkShowAd calls in the order they arrived;
        // code 5 carries unit1 and the scene "shop".
        assertEquals(Arrays.asList("sdkCallGameShowAd|0|", "sdkCallGameShowAd|3|", "sdkCallGameShowAd|4|",
                "sdkCallGameShowAd|5|5#unit1#shop#USD10.0", "sdkCallGameShowAd|6|"), luaCalls("sdkCallGameShowAd"));
    }

    // Autoload off loads new units; COPPA flag; scenario; custom data tags new units.
    @Test
    public void adConfigPrivacyAndCustomData() {
        initSdk();
        String uid = loginAsGuest();
        // With this config, asking about an unknown unit starts a load: the first answer is 0, a
        // preload callback follows, and a second ask returns 1.
        call("sdkAdConfig", "0#1");
        assertEquals(0, call("sdkAdIsReady", "unit2"));
        assertEquals(Arrays.asList("sdkCallGamePreloadAd|1|"), luaCalls("sdkCallGamePreloadAd"));
        assertEquals(1, call("sdkAdIsReady", "unit2"));

        call("sdkSetPrivacyFlag", "4");
        call("sdkAdCheckPrivacy", "");
        // Privacy flag 4 followed by the check must leave the COPPA age restriction set in the ad
        // library's shared preferences.
        assertTrue(activity.getSharedPreferences("tradplus_privacy", 0).getBoolean("coppa_age_restricted", false));

        call("sdkEntryAdScenario", "x#unit1#scene");
        assertEquals(1, logs("TradPlus", "entryAdScenario unit1 scene"));

        // The two custom-data parts are joined with '_'. Only units created after this call are
        // checked, so unit3 is first asked for here.
        call("sdkSetAdCustomeData", "pre#suf");
        call("sdkAdIsReady", "unit3");
        String params = ShadowLog.getLogsForTag("TradPlus").stream().filter(l -> l.msg.startsWith("setCustomParams unit3"))
                .findFirst().get().msg;
        // The assertion message is the whole parameter line, which makes a failure show what was
        // sent.
        assertTrue(params, params.contains("custom_data=pre_suf") && params.contains("user_id=" + uid));
    }

    // The floating ball shows, hides, and opens the account screen.
    @Test
    public void assistiveBall() {
        initSdk();
        loginAsGuest();
        call("sdkSetAssitiveBall", "1");
        View ball = activity.getWindow().getDecorView().findViewById(com.renvidor.sdk.R.id.sw_float_ball);
        assertEquals(View.VISIBLE, ball.getVisibility());
        call("sdkSetAssitiveBall", "0");
        assertEquals(View.GONE, ball.getVisibility());
        call("sdkSetAssitiveBall", "1");
        // The ball is shown again before the click because a hidden ball was the last state.
        ball.performClick();
        assertEquals(StarwaveAccountView.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
