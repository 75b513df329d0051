/*
 * Hosts the game and connects it to StarwaveSdk, Firebase Remote Config and the Play in-app update
 * service. On the first create for each installed version code it clears cached game files and
 * Cocos2dx preference keys. After the first window focus it records the version and fetches remote
 * flags that decide whether an immediate Play update is started. The many sdk* overrides take
 * '#'-separated strings from the game, split them and call the SDK on its main thread. SDK
 * listener results flow back through sdkCallLuaFunc as a function name, an integer code and a
 * '#'-joined argument. The listeners are only built by the first sdkInit, so login and ad
 * callbacks are null until sdkInit has run.
 */
package com.renvidor.memestar;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.game.core.GameActivity;
import com.game.core.GameHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.renvidor.sdk.StarwaveEvents;
import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.StarwaveSdk;
import com.renvidor.sdk.data.model.AdInfo;
import com.renvidor.sdk.data.model.OrderInfo;
import com.renvidor.sdk.data.model.RoleInfo;
import com.renvidor.sdk.data.model.UserInfo;
import com.renvidor.sdk.utils.SPUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MainActivity  extends GameActivity {
    public static final String TAG = "MemeStarPixelGo";

    /**
     * Matched in onActivityResult to pick out results of the update flows started by checkUpdate
     * and continueUpdate.
     */
    private static final int UPDATE_REQUEST_CODE = 10010;

    /**
     * Set at the end of onCreate and cleared on the first focus gain, so the version save and
     * config sync run once per activity instance, after the window is shown.
     */
    private boolean onCreateFlag = false;
    /**
     * Both flags stay false until the Remote Config completion callback assigns them, so a
     * cancelled update before then gets no forced handling.
     */
    private boolean checkUpdateEnable;
    private boolean forceUpdateEnable;

    /**
     * Passed to SDK init and also embedded in every login parameter string sent to the game.
     */
    private static final String appId = "YOUR_APP_ID";
    private static final String appKey= "YOUR_APP_KEY";
    /**
     * Returned by getDeviceAppChannel, which also feeds the login parameter string.
     */
    private static final String appChannel = "001";
    /**
     * Guards initSdkCallback so repeated sdkInit calls, including the retries from initFail, reuse
     * the same listener objects.
     */
    private boolean firstSdkInit = true;

    /**
     * Static and bound to the main looper; used only to push the post-focus work to a later turn
     * of the message loop.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so the count survives activity recreation within the process. First forced cancel: 0
     * becomes 1, which is below 2, so checkUpdate retries at once. Second cancel: it becomes 2, so
     * the dialog is shown instead, and every later cancel shows it too.
     */
    private static int UPDATE_CANCEL_TIMES = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so files and preference keys are removed ahead of any setup
        // in the base activity.
        cleanCache();
        super.onCreate(savedInstanceState);

        // init renvidor sdk
        StarwaveSdk.getInstance().onCreate(this);

        // set full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Also called on every focus gain in onWindowFocusChanged, since the system can bring the
        // bars back while the window lacks focus.
        hideSystemUI();

        // hook mem low callback
        regLowMemCallback();

        onCreateFlag = true;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus) {
            hideSystemUI();

            // Without this flag every focus regain, for example after closing a dialog, would
            // refetch the config and could start another update flow.
            if(onCreateFlag) {
                onCreateFlag = false;
                // Posting lets the focus callback return first; the version save and the fetch
                // then run on the main thread afterwards.
                mHandler.post(() -> {
                    // 保存版本信息
                    saveVersionInfo();
                    // 同步远端更新配置参数
                    syncUpdateConfig();
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UPDATE_REQUEST_CODE) {
            // A successful immediate update is not acted on here.
            if (resultCode == RESULT_OK) {
                // 更新成功
            } else if (resultCode == RESULT_CANCELED) {
                // Cancels are ignored unless the remote force_update flag is on.
                if (forceUpdateEnable) {
                    if(++UPDATE_CANCEL_TIMES < 2) {
                        checkUpdate();
                    } else {
                        // The dialog cannot be dismissed by back or an outside tap, so the user
                        // must choose either the store or another in-app update attempt.
                        new AlertDialog.Builder(this)
                                .setMessage("There is a new version of the game, you can go to Play Store to update it, or you can wait patiently for the automatic update to finish.")
                                .setNeutralButton("Go to Play Store", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        gotoPlayMarket();
                                    }
                                })
                                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        checkUpdate();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                }
            } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                // 更新失败
                if(forceUpdateEnable) {
                    gotoPlayMarket();
                }
            }
        }

        // Called after the update handling for every request code, so the base class still sees
        // all results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarwaveSdk.getInstance().onResume();
        // Resumes an immediate update that was left in progress when the user returns to the
        // activity.
        continueUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StarwaveSdk.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // Locks on the same object as regLowMemCallback, so registration and removal do not
        // interleave.
        synchronized (mTrimMemoryCallback) {
            unregisterComponentCallbacks(mTrimMemoryCallback);
        }

        // Drops the listener references before the SDK's own onDestroy.
        initCallback = null;
        // firstSdkInit belongs to this activity, so a recreated one builds its listeners again on
        // its first sdkInit.
        loginCallBack= null;
        payitemCallback = null;
        adCallback = null;

        StarwaveSdk.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down press of back is taken; repeats and the up event go to super.
        // Returning true stops the default finish, and the game decides whether to exit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            sdkCallLuaFunc("sdkCallGameShowExitDialog", 0, "Exit Game");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Forwards critical memory trim levels to the game.
     */
    public final ComponentCallbacks2 mTrimMemoryCallback = new ComponentCallbacks2() {
        @Override
        public void onLowMemory() {
            Log.w(TAG, "onLowMemory");
        }
        @Override
        public void onTrimMemory(int trimLevel) {
            Log.w(TAG, "onTrimMemory: " + trimLevel);
            // Levels at or above TRIM_MEMORY_RUNNING_CRITICAL, which also include the background
            // levels such as TRIM_MEMORY_UI_HIDDEN, are forwarded. RUNNING_MODERATE and
            // RUNNING_LOW are only logged.
            if(trimLevel >= TRIM_MEMORY_RUNNING_CRITICAL) {
                trimMemoryRunningLow(trimLevel);
            }
        }
        @Override
        public void onConfigurationChanged(Configuration config) {}
    };

    private void regLowMemCallback() {
        synchronized (mTrimMemoryCallback) {
            registerComponentCallbacks(mTrimMemoryCallback);
        }
    }

    private void cleanCache() {
        // The key carries the version code, so the cleanup runs once per installed version. For
        // version 42 the key is "clean_game_cache_42"; if the version lookup fails it becomes
        // "clean_game_cache_0".
        String cleanKey = "clean_game_cache_" + getCurrentVersionCode();
        String hasClean = SPUtil.getString(this, cleanKey, "");
        // Only emptiness is checked; the stored timestamp itself is never read.
        if(TextUtils.isEmpty(hasClean)) {
            String[] delpaths = new String[]{
                    "assets",
                    "tryver",
                    "voice",
                    "zip",
                    "UserDefault.xml",
            };

            String[] delkeys = new String[]{
                    "lasted_version",
                    "local_version",
                    "local_try_version",
                    "init_version",
                    "initzip_index",
            };

            // Preference keys go first, through a synchronous commit, then the listed entries
            // under the internal files directory are deleted.
            deleteCocosCacheKeys(delkeys);

            for(String delpath : delpaths) {
                // Each entry may be a file or a directory; deleteDir handles both, and its result
                // is ignored, so a missing entry does not stop the loop.
                File path = new File(getFilesDir().getAbsolutePath() + File.separator + delpath);
                deleteDir(path);
            }

            // Written after deletion, marking this version as cleaned so later launches skip the
            // whole block.
            SPUtil.putString(this, cleanKey, ""+System.currentTimeMillis());
        }
    }

    /**
     * Deletes depth first, children before their directory, and returns false at the first entry
     * that cannot be deleted, leaving the rest in place. A path that does not exist is not a
     * directory and its delete returns false. requireNonNull throws NullPointerException when the
     * directory listing returns null.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            Objects.requireNonNull(children);
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 此时删除的是空目录或者文件
        return dir != null && dir.delete();
    }

    private void deleteCocosCacheKeys(String[] keys) {
        // Targets the Cocos2dx preferences file directly rather than the SPUtil store used for the
        // cleanup marker.
        SharedPreferences sp = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for(String key : keys) {
            editor.remove(key);
        }
        // commit writes synchronously, so the keys are gone before super.onCreate runs.
        editor.commit();
    }


    /**
     * Records the version code only when no value is stored yet, so it keeps the first version
     * seen and is never overwritten by later updates.
     */
    private void saveVersionInfo() {
        String game_ver = SPUtil.getString(this, "game_ver", "");
        if(TextUtils.isEmpty(game_ver)) {
            SPUtil.putString(this, "game_ver", ""+getCurrentVersionCode());
        }
    }

    /**
     * Returns 0 when the package lookup throws; callers use that value as is.
     */
    private int getCurrentVersionCode() {
        int versionCode = 0;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    private void syncUpdateConfig() {
        try {
            // With a one-hour minimum interval, fetches within that hour reuse cached values, and
            // each fetch gives up after three seconds.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600) // 设置后台每隔固定秒获取配置
                    .setFetchTimeoutInSeconds(3) // 设置超时时常
                    .build();

            // 申请配置实例
            final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // The defaults from R.xml.remote_config_defaults supply the flags whenever no fetched
            // values have been activated.
            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // 同步最新配置
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    // 检测更新开关
                    checkUpdateEnable = firebaseRemoteConfig.getBoolean("check_update");
                    forceUpdateEnable = firebaseRemoteConfig.getBoolean("force_update");

                    if(checkUpdateEnable) { // 启用了检查更新配置，再检测是否要更新
                        checkUpdate();
                    }
                }
            });
        } catch (IllegalStateException ex) {
            Log.e(TAG, "syncUpdateConfig: " + ex.getLocalizedMessage());
        }
    }

    private void checkUpdate() {
        // Created lazily; continueUpdate does nothing until this first check has created the
        // manager.
        if(appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this);
        }
        // Returns a task that you use to check for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Only an available update that allows the IMMEDIATE type starts a flow; in every
            // other case nothing happens and no result reaches onActivityResult.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // This applies an immediate update.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    // Request the update.
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                // Pass the info that is returned by 'getAppUpdateInfo()'.
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                this,
                                UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shared by checkUpdate and continueUpdate and stays null until checkUpdate first runs.
     */
    AppUpdateManager appUpdateManager;

    /**
     * Tries the Play Store app through a market URI pinned to its package, then any handler for
     * the web details page, and shows an error dialog if neither resolves or starting fails.
     */
    public void gotoPlayMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id="+getPackageName()));
            intent.setPackage("com.android.vending");
            if(intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                if(intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    showErrorForUpdate("Open Play Store failed, please open Play Store manually to update the game.");
                }
            }
        } catch (ActivityNotFoundException ex) {
            showErrorForUpdate("Open Play Store failed, please open Play Store manually to update the game.");
        }
    }

    /**
     * Shows a single-button message that cannot be dismissed by back or an outside tap.
     */
    private void showErrorForUpdate(String errormsg) {
        new AlertDialog.Builder(this)
                .setMessage(errormsg)
                .setPositiveButton(R.string.sw_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void continueUpdate() {
        // 这段代码在onResume()函数内假如先检测到正在更新下载，继续跟踪更新过程 to check if there is a stalled update
        if(appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                // Only an immediate update already started by this app is resumed; a newly
                // available update is left to checkUpdate.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // If an in-app update is already running, resume the update.
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                MainActivity.this,
                                UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void hideSystemUI() {
        // API 30 and above use WindowInsetsController; older versions fall back to the deprecated
        // system UI visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
                insetsController.hide(WindowInsets.Type.navigationBars());
                insetsController.hide(WindowInsets.Type.captionBar());
                // A swipe shows the bars briefly, and they hide again without the app acting.
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // IMMERSIVE_STICKY gives the same swipe-to-peek behaviour on older versions as the
            // insets controller branch.
            getWindow().getDecorView().setSystemUiVisibility(
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar

                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        }
    }

    /**
     * Every result sent to the game passes through here and is dispatched by the SDK's main-thread
     * runner, whatever thread the caller was on.
     */
    private void sdkCallLuaFunc(final String func, final int code, final String arg) {
        StarwaveSdk.getInstance().runOnMainThread(() -> GameHelper.callLuaFunction(func, code, arg));
    }

    /**
     * Built together by initSdkCallback and cleared in onDestroy.
     */
    StarwaveListener.IInitListener initCallback;
    StarwaveListener.ILoginListener loginCallBack;
    StarwaveListener.IPayitemListener payitemCallback;
    StarwaveListener.IAdListener adCallback;

    /**
     * Last user reported to the game; reset by sdkLogin so the next success counts as a fresh
     * login rather than an account switch.
     */
    private UserInfo user;

    /**
     * Static and never reset, so failures count across the process. First failure: 1, retry;
     * second: 2, retry; third: 3, the game gets code 1 with the message.
     */
    private static int initTimes = 0;

    private void initSdkCallback() {
        initCallback = new StarwaveListener.IInitListener() {
            @Override
            public void initSuccess(String message) {
                // Success reports code 0 with the argument "1".
                sdkCallLuaFunc("sdkCallGameInit", 0, "1");
            }

            @Override
            public void initFail(String message) {
                initTimes++;
                if(initTimes < 3) {
                    sdkInit();
                } else {
                    sdkCallLuaFunc("sdkCallGameInit", 1, message);
                }
            }
        };

        payitemCallback = new StarwaveListener.IPayitemListener() {
            @Override
            public void configSuccess(Map<String, String> payitems) {
                // Pairs are joined as key,value with '#' between pairs in map iteration order,
                // e.g. {gem:0.99, coin:1.99} may give "gem,0.99#coin,1.99". An empty map sends an
                // empty string, still with code 0.
                if(payitems.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for(Map.Entry<String, String> iter : payitems.entrySet()) {
                        if(sb.length() > 0) {
                            sb.append("#");
                        }

                        sb.append(iter.getKey());
                        sb.append(",");
                        sb.append(iter.getValue());
                    }

                    sdkCallLuaFunc("sdkCallGamePayitem", 0, sb.toString());
                } else {
                    sdkCallLuaFunc("sdkCallGamePayitem", 0, "");
                }
            }

            @Override
            public void configFail(String errorMessage) {
                sdkCallLuaFunc("sdkCallGamePayitem", 1, errorMessage);
            }
        };

        loginCallBack = new StarwaveListener.ILoginListener() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                // Fields: user id, token, token expiry, channel, app id and the literal "android",
                // all '#'-joined.
                String loginParams = userInfo.getUserId() + "#" + userInfo.getToken() + "#" + userInfo.getTokenExpire() + "#" + getDeviceAppChannel() + "#" + appId + "#android";
                // First success after sdkLogin reports a login with code 1; a later success for a
                // different user id reports a switch with code 2; a repeat for the same id sends
                // nothing.
                if(user == null) {
                    user = userInfo;
                    sdkCallLuaFunc("sdkCallGameLogin", 1, loginParams);
                } else {
                    if(!user.getUserId().equals(userInfo.getUserId())) {
                        user = userInfo;
                        sdkCallLuaFunc("sdkCallGameSwitchAccount", 2, loginParams);
                    }
                }
            }

            @Override
            public void loginFail(UserInfo userInfo) {
                // Failure and error both report code 0 with the same text, so the game cannot tell
                // them apart.
                sdkCallLuaFunc("sdkCallGameLogin", 0, "Login fail");
            }

            @Override
            public void loginError() {
                sdkCallLuaFunc("sdkCallGameLogin", 0, "Login fail");
            }
        };

        adCallback = new StarwaveListener.IAdListener() {
            @Override
            public void adLoadFailed(String errmsg) {
                Log.e(TAG, "adLoadFailed: " + errmsg);
                sdkCallLuaFunc("sdkCallGamePreloadAd", 0, errmsg);
            }

            @Override
            public void adLoaded() {
                Log.d(TAG, "adLoaded");
                sdkCallLuaFunc("sdkCallGamePreloadAd", 1, "");
            }

            @Override
            public void adShowFailed(String errmsg) {
                Log.e(TAG, "adShowFailed: " + errmsg);
                // Show events use AdInfo.SdkAdState constants as the code, so the game tells them
                // apart by code under one function name.
                sdkCallLuaFunc("sdkCallGameShowAd", AdInfo.SdkAdState.AD_STATE_SHOW_FAIL, errmsg);
            }

            @Override
            public void adDismissed(AdInfo ad) {
                Log.i(TAG, "adDismissed: " + ad.getAdState());
                sdkCallLuaFunc("sdkCallGameShowAd", AdInfo.SdkAdState.AD_STATE_DIMISS, "");
            }

            @Override
            public void adReward(AdInfo ad) {
                Log.i(TAG, "adReward: " + ad.getAdState());
                // The argument is state#adid#sceneid#USD followed directly by the eCPM value.
                sdkCallLuaFunc("sdkCallGameShowAd", AdInfo.SdkAdState.AD_STATE_EARN_REWARD, ad.getAdState() + "#" + ad.getAdid() + "#" + ad.getSceneId() + "#USD" + ad.getEcpm());
            }

            @Override
            public void adNOReady() {
                Log.w(TAG, "adNoPreload: ");
                sdkCallLuaFunc("sdkCallGameShowAd", AdInfo.SdkAdState.AD_STATE_NO_READY, "");
            }

            @Override
            public void adVideoStart() {
                Log.d(TAG, "adVideoStart: ");
                sdkCallLuaFunc("sdkCallGameShowAd", AdInfo.SdkAdState.AD_STATE_VIDEO_START, "");
            }

            @Override
            public void adVideoEnd() {
                Log.d(TAG, "adVideoEnd: ");
                sdkCallLuaFunc("sdkCallGameShowAd", AdInfo.SdkAdState.AD_STATE_VIDEO_END, "");
            }

        };
    }

    @Override
    public boolean sdkSwitchEnable() {
        // Always true.
        return true;
    }

    @Override
    public void sdkInit() {
        // Listeners are created only on the first call; retries from initFail pass the same
        // objects again.
        if(firstSdkInit) {
            firstSdkInit = false;
            initSdkCallback();
        }

        StarwaveSdk.getInstance().runOnMainThread(() -> {
            StarwaveSdk.getInstance().init(MainActivity.this, appId, appKey, initCallback, payitemCallback, adCallback);
        });
    }

    @Override
    public void sdkLogin() {
        // Clearing the user first makes the next loginSuccess report a plain login instead of a
        // switch.
        user = null;
        StarwaveSdk.getInstance().runOnMainThread(() -> {
            StarwaveSdk.getInstance().login(MainActivity.this, loginCallBack);
        });
    }

    @Override
    public void sdkReportData(String reportData) {
        Log.d(TAG, "sdkReportData: " + reportData);
        // The -1 limit keeps trailing empty fields, so a string with nine fields, even with empty
        // tail fields, indexes cleanly up to 8. Fields 5 and 7 are unused. Fewer than nine fields
        // throws ArrayIndexOutOfBoundsException, and a non-numeric first field throws
        // NumberFormatException.
        String[] values = reportData.split("#", -1);
        int eventType = Integer.parseInt(values[0]);

        String serverId = values[1];
        String roleId = values[2];
        String roleName = values[3];
        String serverName = values[4];
        String roleLevel = values[6];
        String extra = values[8];

        // Built on the calling thread and captured by the main-thread task below.
        final RoleInfo roleInfo = new RoleInfo(roleId, roleName, serverId, serverName, roleLevel, extra);

        StarwaveSdk.getInstance().runOnMainThread(() -> {
            switch (eventType) {
                case 2:     //creating role
                    StarwaveEvents.trackRole(MainActivity.this, roleInfo);
                    StarwaveEvents.trackSignup(MainActivity.this);
                    // Tags the device with the server id for push grouping only when push is
                    // enabled; role creation and player login both do this.
                    if(StarwaveSdk.getInstance().isPushNotificationEnable()) {
                        // push 分组
                        StarwaveSdk.getInstance().sendPushTag("gameserver", serverId);
                    }
                    break;
                case 3: //player login
                    StarwaveEvents.trackRole(MainActivity.this, roleInfo);
                    StarwaveEvents.trackLogin(MainActivity.this, roleLevel);
                    if(StarwaveSdk.getInstance().isPushNotificationEnable()) {
                        // push 分组
                        StarwaveSdk.getInstance().sendPushTag("gameserver", serverId);
                    }
                    break;
                case 4: //levelup
                    StarwaveEvents.trackRole(MainActivity.this,roleInfo);
                    StarwaveEvents.trackLevelup(MainActivity.this, roleLevel);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void sdkTopup(String orderData) {
        // The input is '#'-separated: orderid#userid#serverid#productid#price#currency#params.
        // A '#' inside params cuts it short at that point.
        String[] values = orderData.split("#", -1);
        String orderid = values[0];
        String userid = values[1];
        String serverid = values[2];
        String productid = values[3];
        float price = Float.parseFloat(values[4]);
        String currency = values[5];
        String params = values[6];

        // The store SKU is derived from the game product id instead of being passed in.
        String skuId = getIabSkuId(productid);
        final OrderInfo orderInfo = new OrderInfo(userid, serverid, orderid, productid, skuId, price, params, currency);

        // Every pay result callback is empty, so the game is told nothing here; sdkTopupFinish is
        // the path that tracks a purchase.
        StarwaveSdk.getInstance().runOnMainThread(() -> StarwaveSdk.getInstance().pay(MainActivity.this, orderInfo, new StarwaveListener.IPayListener() {
            @Override
            public void paySuccess(String message) {
                // 支付成功.
            }

            @Override
            public void payFail(String message) {
                // 支付失败.
            }

            @Override
            public void payClose(String message) {
                // 支付取消.
            }

            @Override
            public void payError(String message) {
                // 支付错误.
            }
        }));
    }

    /**
     * Takes the segment after the last '_' and prefixes the package name, e.g. "gem_pack_6"
     * becomes the package name followed by ".6". An id with no '_' is used whole.
     */
    private String getIabSkuId(String productid) {
        String[] ids = productid.split("_");
        String id = ids[ids.length - 1];
        return getApplicationInfo().packageName + "." + id;
    }

    @Override
    public void sdkTopupFinish(String orderData) {
        // Without a limit trailing empty fields are dropped, so all three fields must be present
        // and non-empty at the end or indexing throws.
        String[] values = orderData.split("#");
        String orderId = values[0];
        String orderPrice = values[1];
        String orderCurrency = values[2];

        StarwaveSdk.getInstance().runOnMainThread(() -> StarwaveEvents.trackPurchase(MainActivity.this, orderId, orderPrice, orderCurrency));
    }

    @Override
    public void sdkSwitchAccount() {
        StarwaveSdk.getInstance().runOnMainThread(() -> StarwaveSdk.getInstance().switchAccount(MainActivity.this));
    }

    @Override
    public void sdkLog(String msg) {
        // "warn#low fps" logs "GameLog:low fps" at warn level; only the second segment is logged,
        // and later segments are dropped. An unknown level logs at debug.
        String[] values = msg.split("#");
        if(values.length > 1) {
            final String log = "GameLog:" + values[1];
            switch (values[0]) {
                case "info":
                    Log.i(TAG, log);
                    break;
                case "warn":
                    Log.w(TAG, log);
                    break;
                case "error":
                    Log.e(TAG, log);
                    break;
                default:
                    Log.d(TAG, log);
                    break;
            }
        } else {
            // No '#' present: the whole message is logged at debug; an empty message logs just
            // "GameLog:".
            Log.d(TAG, "GameLog:" + values[0]);
        }
    }

    @Override
    public void sdkReportEvent(String event) {
        if(event != null && event.length() > 0) {
            // "finish_guide#3" tracks a guide finish with value "3". Other names that carry a '#'
            // are dropped, while text without '#' is tracked as a generic event with an empty map.
            String[] values = event.split("#");
            if(values.length > 1) {
                String eventName = values[0];
                String eventValue = values[1];

                if(eventName.equals("finish_achievement")) {
                    StarwaveSdk.getInstance().runOnMainThread(() -> StarwaveEvents.trackFinishAchievement(MainActivity.this, eventValue));
                } else if(eventName.equals("finish_guide")) {
                    StarwaveSdk.getInstance().runOnMainThread(() -> StarwaveEvents.trackFinishGuide(MainActivity.this, eventValue));
                }
            } else {
                StarwaveSdk.getInstance().runOnMainThread(() -> StarwaveEvents.trackEvent(MainActivity.this, event, new HashMap<>()));
            }
        }
    }

    @Override
    public void sdkReviewApp() {
        StarwaveSdk.getInstance().runOnMainThread(() -> StarwaveSdk.getInstance().review(MainActivity.this));
    }

    @Override
    public String getDeviceAppChannel() {
        return appChannel;
    }

    @Override
    public String getDeviceUserAgent() {
        return StarwaveSdk.getInstance().getUserAgent(MainActivity.this);
    }

    /**
     * Reports the trim level and the free RAM to the game.
     * @param level the trim level from onTrimMemory
     */
    public void trimMemoryRunningLow(int level) {
        // Sends the trim level and deviceFreeRam() joined by '#', e.g. level 15 gives "15#"
        // followed by that value.
        sdkCallLuaFunc("sdkCallGameRamLow", 0, level + "#" + deviceFreeRam());
    }

    @Override
    public String getDeviceIDFA() {
        return StarwaveSdk.getInstance().getIdfa(MainActivity.this);
    }

    @Override
    public String getDevicePushId() {
        // Returns an empty string while push is disabled, so the game always gets a non-null id.
        return StarwaveSdk.getInstance().isPushNotificationEnable() ? StarwaveSdk.getInstance().getPushUid() : "";
    }

    @Override
    public void sdkSetAssitiveBall(final boolean visible) {
        StarwaveSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 设置 sdk 悬浮球是否可见
                StarwaveSdk.getInstance().setSdkBallVisible(visible);
            }
        });
    }

    @Override
    public void sdkShowAd(final String adloadinfo) {
        Log.d(TAG, "sdkShowAd: " + adloadinfo);
        // At least ad unit id and scene id are required; shorter input is ignored without a reply
        // to the game.
        String[] values = adloadinfo.split("#");
        if(values.length < 2) return;

        final String adUnitId = values[0];
        final String sceneid = values[1];

        StarwaveSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                StarwaveSdk.getInstance().showAd(adUnitId, sceneid);
            }
        });
    }

    @Override
    public void sdkPreloadAd(final String adinfo) {
        Log.d(TAG, "sdkPreloadAd: " + adinfo);
        // The raw string is passed to preloadAd without splitting.
        StarwaveSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                StarwaveSdk.getInstance().preloadAd(adinfo);
            }
        });
    }

    @Override
    public void sdkAdConfig(final String config) {
        String[] values = config.split("#");
        if(values.length >= 2) {
            // "1#0" turns autoload on and entry-scene recording off; any non-zero integer means
            // true, and a non-integer throws NumberFormatException.
            boolean autoload = Integer.parseInt(values[0]) != 0;
            boolean autoScene = Integer.parseInt(values[1]) != 0;
            StarwaveSdk.getInstance().setAdAutoload(autoload);
            StarwaveSdk.getInstance().setAdAutoRecordEntryScene(autoScene);
        }
    }

    @Override
    public void sdkSetAdCustomeData(final String cusdata) {
        // Only the first two fields are used; a value containing '#' is cut at the first one.
        String[] values = cusdata.split("#");
        if(values.length >= 2) {
            String key = values[0];
            String data = values[1];
            StarwaveSdk.getInstance().setAdCustomData(key, data);
        }
    }

    @Override
    public void sdkEntryAdScenario(final String adinfo) {
        // Field 0 is ignored; scene id and action id come from fields 1 and 2, so at least three
        // fields are needed.
        String[] values = adinfo.split("#");
        if(values.length >= 3) {
            String sceneId = values[1];
            String actionId = values[2];
            StarwaveSdk.getInstance().entryAdScenario(sceneId, actionId);
        }
    }

    @Override
    public void sdkSetPrivacyFlag(final String flag) {
        // A non-numeric flag throws NumberFormatException on the calling thread.
        StarwaveSdk.getInstance().setPrivacyFlag(Integer.parseInt(flag));
    }

    @Override
    public void sdkAdCheckPrivacy() {
        StarwaveSdk.getInstance().adCheckPrivacy();
    }

    @Override
    public int sdkAdIsReady(String adUnitId) {
        // Readiness is returned to the game as 1 or 0 rather than a boolean.
        return StarwaveSdk.getInstance().isAdReady(adUnitId) ? 1 : 0;
    }
}
