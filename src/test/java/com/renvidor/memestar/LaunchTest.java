package com.renvidor.memestar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvidor.sdk.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import shadow.ShadowGameHelper;

import java.io.File;
import java.util.List;
import java.util.Map;

public class LaunchTest extends GameTestBase {

    /**
     * Index 5, keep, is the one entry the clean must leave. assets/a/b nests two folders so the
     * test can check that the whole assets tree goes.
     */
    private static final String[] PATHS = {"assets/a/b", "tryver", "voice", "zip", "UserDefault.xml", "keep"};

    /**
     * The Cocos2dx prefs file. After a clean only the other key is left, so local_version and
     * initzip_index are the keys it removes.
     */
    private SharedPreferences cocos() {
        return activity.getSharedPreferences("Cocos2dxPrefsFile", Activity.MODE_PRIVATE);
    }

    /**
     * createNewFile is asserted true, so every path must be absent on entry. The clean test
     * deletes keep itself before calling this a second time.
     */
    private void prepareCache() throws Exception {
        for (String p : PATHS) {
            File f = new File(activity.getFilesDir(), p);
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        // commit, not apply, so the values are written before the next activity is built.
        cocos().edit().putString("local_version", "9").putString("initzip_index", "2").putString("other", "x").commit();
    }

    private static Intent focus(MainActivity a) {
        a.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return flow(a);
    }

    private static Intent flow(MainActivity a) {
        // Both Robolectric getters pop their queues. assertSame checks that one start was recorded
        // in each, and afterwards neither queue holds it for later getNextStartedActivity checks.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        if (r == null) return null;
        // 10010 is the request code every update flow start must carry.
        assertEquals(10010, r.requestCode);
        assertSame(r.intent, shadowOf(a).getNextStartedActivity());
        return r.intent;
    }

    // Cache cleared once per version code
    @Test
    public void cleanCacheOncePerVersion() throws Exception {
        // An empty marker makes the first build below run the clean.
        SPUtil.putString(activity, "clean_game_cache_1", "");
        prepareCache();
        Robolectric.buildActivity(MainActivity.class).setup();
        // i < 5 skips keep, the entry that must survive.
        for (int i = 0; i < 5; i++) assertFalse(PATHS[i], new File(activity.getFilesDir(), PATHS[i]).exists());
        assertFalse(new File(activity.getFilesDir(), "assets").exists());
        // delete returning true shows keep survived, and it clears the file so prepareCache can
        // create it again.
        assertTrue(new File(activity.getFilesDir(), "keep").delete());
        assertEquals(Map.of("other", "x"), cocos().getAll());
        assertFalse(SPUtil.getString(activity, "clean_game_cache_1", "").isEmpty());
        prepareCache();
        // With the marker now set, a second build leaves all six paths and all three keys alone.
        Robolectric.buildActivity(MainActivity.class).setup();
        for (String p : PATHS) assertTrue(p, new File(activity.getFilesDir(), p).exists());
        assertEquals(3, cocos().getAll().size());
    }

    // Full screen; first focus saves the version and runs the update check per remote config
    @Test
    public void launchFocusChecksUpdate() {
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("", SPUtil.getString(activity, "game_ver", ""));
        // With no update available, the first focus only saves game_ver.
        assertNull(focus(activity));
        assertEquals("1", SPUtil.getString(activity, "game_ver", ""));
        AppUpdateManagerFactory.setAvailableVersionCode(2);
        assertNull(focus(activity)); // only the first focus after onCreate
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new activity has its own first focus, so with version 2 available the flow starts, and
        // its intent carries the store URI.
        assertEquals("market://details?id=com.renvidor.memestar", focus(second).getDataString());
        FirebaseRemoteConfig.setServerValues(Map.of("check_update", "false"));
        // check_update false stops the flow even though version 2 is still available.
        assertNull(focus(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    // Cancel re-prompts once, then the dialog; its buttons re-check or open the store
    @Test
    public void forcedUpdateCancel() {
        FirebaseRemoteConfig.setServerValues(Map.of("force_update", "true", "check_update", "true"));
        AppUpdateManagerFactory.setAvailableVersionCode(2);
        Intent flow = focus(activity);
        // The first cancel relaunches the flow, which flow reads back below, and shows no dialog
        // yet.
        shadowOf(activity).receiveResult(flow, Activity.RESULT_CANCELED, null);
        flow = flow(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second cancel starts nothing and shows the dialog instead.
        shadowOf(activity).receiveResult(flow, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Go to Play Store", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Update Now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Update Now starts the flow again once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(flow(activity));
    }

    // A failed update opens the store, or shows an error when nothing can open it
    @Test
    public void forcedUpdateFailed() {
        FirebaseRemoteConfig.setServerValues(Map.of("force_update", "true", "check_update", "true"));
        AppUpdateManagerFactory.setAvailableVersionCode(2);
        Intent flow = focus(activity);
        // Result code 1 is Play Core's RESULT_IN_APP_UPDATE_FAILED. With nothing to resolve the
        // store intent, no activity starts and an error dialog shows.
        shadowOf(activity).receiveResult(flow, 1, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Open Play Store failed"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Once the Play Store package resolves the intent, the same failure opens the store with
        // the flow's data URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(flow, store);
        shadowOf(activity).receiveResult(flow, 1, null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getPackage());
        assertEquals(flow.getData(), opened.getData());
    }

    // Without force_update a cancel or failure does nothing
    @Test
    public void unforcedUpdateCancel() {
        AppUpdateManagerFactory.setAvailableVersionCode(2);
        Intent flow = focus(activity);
        shadowOf(activity).receiveResult(flow, Activity.RESULT_CANCELED, null);
        // Under force_update, these two cancels and a failure would relaunch, prompt or open the
        // store; here they start nothing.
        shadowOf(activity).receiveResult(flow, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(flow, 1, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // Back down → exit dialog once; memory trim >= 15 → RamLow
    @Test
    public void backKeyAndTrimMemory() {
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // A repeat count of 1 marks an auto-repeat, which, like the key-up below, adds no second
        // dialog call.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // 10 is TRIM_MEMORY_RUNNING_LOW, below the threshold, so nothing reaches the game.
        activity.mTrimMemoryCallback.onTrimMemory(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("sdkCallGameShowExitDialog|0|Exit Game"), ShadowGameHelper.calls);
        activity.mTrimMemoryCallback.onTrimMemory(15);
        shadowOf(Looper.getMainLooper()).idle();
        // 15, TRIM_MEMORY_RUNNING_CRITICAL, reaches the game with the level before # and a number
        // after it.
        assertTrue(lua("sdkCallGameRamLow"), lua("sdkCallGameRamLow").matches("sdkCallGameRamLow\\|0\\|15#\\d+"));
    }
}
