/*
 * Checks the device queries the game makes through sdkCallFunc (numbers) and callFunc (strings),
 * with the device state set up first through Robolectric shadows. It also checks that URL opening
 * and game logging reach the system, and that unknown or unsupported calls return their defaults
 * without side effects.
 */
package com.renvidor.memestar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.game.core.GameHelper;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import shadow.ShadowGameHelper;

public class DeviceTest extends GameTestBase {

    /**
     * String queries take the name with empty or zero other arguments; the result is the returned
     * string.
     */
    private static String q(String name) {
        return GameHelper.callFunc(name, "", 0, 0, "");
    }

    // Numeric device queries (KB units, Wi-Fi state, battery percent)
    @Test
    public void numericQueries() {
        // Registers 1000 total, 500 free and 250 available blocks. With the shadow's default block
        // size of 4096 bytes, the expected values are 250 × 4096 / 1024 = 1000 KB free and 1000 ×
        // 4096 / 1024 = 4000 KB total, so free ROM counts available blocks rather than free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 250);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 3 << 20 bytes is 3 MiB, expected as 3072 KB; 8 << 20 is expected as 8192 KB.
        mem.availMem = 3L << 20;
        mem.totalMem = 8L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        assertEquals(1000, call("deviceFreeRom", ""));
        assertEquals(4000, call("deviceTotalRom", ""));
        assertEquals(3072, call("deviceFreeRam", ""));
        assertEquals(8192, call("deviceTotalRam", ""));
        assertEquals(WifiManager.WIFI_STATE_DISABLED, call("deviceNetwork", ""));
        // A level of 3 out of a scale of 4 is expected as 75 percent. The looper is idled so that
        // the sticky broadcast is delivered before the query.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3).putExtra("scale", 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75, call("batteryLevel", ""));
    }

    // String device queries through callFunc
    @Test
    public void stringQueries() {
        ShadowBuild.setBrand("Google");
        ShadowBuild.setDevice("oriole");
        ShadowBuild.setModel("Pixel 6");
        // The expected format is brand, underscore, device, then the model in parentheses.
        assertEquals("Google_oriole(Pixel 6)", q("deviceName"));
        assertEquals("MemeStar", q("deviceAppName"));
        assertEquals("com.renvidor.memestar", q("devicePackageName"));
        assertEquals("1.0.0", q("packageVersion"));
        assertEquals("android_15", q("deviceOSVersion"));
        assertEquals("001", q("deviceAppChannel"));
        assertFalse(q("deviceUserAgent").isEmpty());
        assertEquals("en-US", q("deviceLanguage"));
        assertNotEquals("error", q("deviceIDFA"));
        initSdk();
        // The push id is read only after initSdk, and must match what the push library reports for
        // this device.
        String pushId = OneSignal.getDeviceState().getUserId();
        assertNotNull(pushId);
        assertEquals(pushId, q("devicePushId"));
    }

    // sdkOpenUrl and sdkLog
    @Test
    public void openUrlAndLog() {
        call("sdkOpenUrl", "https://example.com/x");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/x", view.getDataString());
        call("sdkLog", "warn#hello");
        // A "warn#hello" argument must produce a WARN entry whose message has the "GameLog:"
        // prefix.
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream()
                .anyMatch(l -> l.type == Log.WARN && l.msg.equals("GameLog:hello")));
    }

    // GameActivity defaults MainActivity does not override
    @Test
    public void baseDefaults() {
        int luaCalls = ShadowGameHelper.calls.size();
        assertEquals(0, call("sdkFloatEnable", ""));
        assertEquals(1, call("sdkSwitchEnable", ""));
        // -1 is the result for both unsupported and unknown names. The Lua call count and
        // started-activity checks below show these calls did nothing else.
        for (String f : new String[]{"exitGame", "sdkExitGame", "sdkShowFloat", "noSuchFunc"}) assertEquals(f, -1, call(f, ""));
        // An unknown string query returns an empty string, not null.
        assertEquals("", q("noSuchQuery"));
        assertEquals(luaCalls, ShadowGameHelper.calls.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
