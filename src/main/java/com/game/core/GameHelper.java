/*
 * Routes calls that arrive by function name to the activity stored through init, and forwards
 * calls the other way into Lua through a native method. sdkCallFunc handles actions and numeric
 * queries and reports an int. callFunc handles text queries and reports a String, passing names it
 * does not know on to GameActivity.callFunc. Both read the static activity set by init and cast it
 * to GameActivity, so init must run first. An exception in a handler, including one from a missing
 * or wrong activity, is caught, logged and turned into -1 or "error".
 */
package com.game.core;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.util.Objects;

public class GameHelper {

    /**
     * Static so the dispatchers reach the activity without an instance. It holds whatever init
     * last stored, and while it is null every branch that uses it fails into the catch.
     */
    private static Activity sActivity;
    private static String TAG = "cocos2dx";

    private static GameHelper instance;

    /**
     * Creates the instance on first call; the static dispatchers never go through it.
     */
    public static GameHelper getInstance()
    {
        if (instance == null) {
            instance = new GameHelper();
        }
        return instance;
    }

    public static void init(Activity activity)
    {
        sActivity = activity;
    }

    /**
     * Implemented in the native library. Calling it before that library is loaded throws
     * UnsatisfiedLinkError, which is an Error rather than an Exception.
     */
    private native static void nativeCallLuaFunc(String funcName, int arg1, String arg2);

    public static void callLuaFunction(String funcName, int arg1, String arg2) {
        nativeCallLuaFunc(funcName, arg1, arg2);
    }

    /**
     * Only strArg1 reaches a handler; arg2, arg3 and strArg4 are only written to the log.
     */
    public static int sdkCallFunc(String funcName, String strArg1, int arg2, float arg3, String strArg4) {
        Log.d(TAG, "== sdkCallFunc ==" + funcName + ",arg1:" + strArg1 + ",arg2:" + String.valueOf(arg2) + ",arg3:" + String.valueOf(arg3) + ",arg4:" + strArg4);
        // Actions that return nothing leave this at -1, so for them -1 also follows a normal call.
        // Only query branches overwrite it.
        int retn = -1;
        try {
            // A null funcName throws here and ends in the catch with -1.
            if (funcName.equals("sdkLogin")) {
                ((GameActivity) sActivity).sdkLogin();
            }else if (funcName.equals("sdkInit")) {
                ((GameActivity) sActivity).sdkInit();
            }else if (funcName.equals("sdkSwitchAccount")) {
                ((GameActivity) sActivity).sdkSwitchAccount();
            }else if (funcName.equals("sdkSwitchEnable")) {
                boolean enable = ((GameActivity) sActivity).sdkSwitchEnable();
                // A boolean answer maps to 1 for true and 0 for false.
                retn = enable ? 1 : 0;
            }else if (funcName.equals("sdkFloatEnable")) {
                boolean enable = ((GameActivity) sActivity).sdkFloatEnable();
                retn = enable ? 1 : 0;
            }else if (funcName.equals("sdkShowFloat")) {
                ((GameActivity) sActivity).sdkShowFloat();
            }else if (funcName.equals("exitGame")) {
                ((GameActivity) sActivity).exitGame();
            }else if (funcName.equals("sdkExitGame")) {
                ((GameActivity) sActivity).sdkExitGame();
            }else if (funcName.equals("sdkReportData")) {
                ((GameActivity) sActivity).sdkReportData(strArg1);
            }
            else if (funcName.equals("sdkTopup")) {
                ((GameActivity) sActivity).sdkTopup(strArg1);
            }
            else if (funcName.equals("sdkTopupFinish")) {
                ((GameActivity) sActivity).sdkTopupFinish(strArg1);
            }
            else if (funcName.equals("deviceFreeRom")) {
                // The KiB values are narrowed to int, which holds up to 2,147,483,647 KiB, about 2
                // TiB.
                retn = (int) ((GameActivity) sActivity).deviceFreeRom();
            }else if (funcName.equals("deviceTotalRom")) {
                retn = (int) ((GameActivity) sActivity).deviceTotalRom();
            }else if (funcName.equals("deviceFreeRam")) {
                retn = (int) ((GameActivity) sActivity).deviceFreeRam();
            }else if (funcName.equals("deviceTotalRam")) {
                retn = (int) ((GameActivity) sActivity).deviceTotalRam();
            }else if (funcName.equals("deviceNetwork")) {
                WifiManager wifiManager = ((GameActivity) sActivity).getWifiManager();
                // Reports the WifiManager state constant: 0 disabling, 1 disabled, 2 enabling, 3
                // enabled, 4 unknown. This is the Wi-Fi radio state, not whether a network is
                // connected.
                retn = wifiManager.getWifiState();
            }else if (funcName.equals("batteryLevel")) {
                // The cast drops the fraction, so 57.9 reports 57. Before the first battery
                // broadcast this returns -1.
                retn = (int) ((GameActivity) sActivity).getBatteryPct();
            }else if (funcName.equals("sdkOpenUrl")) {
                ((GameActivity) sActivity).sdkOpenUrl(strArg1);
            }else if (funcName.equals("sdkLog")) {
                ((GameActivity) sActivity).sdkLog(strArg1);
            }
			else if (funcName.equals("sdkReportEvent")) {
                ((GameActivity) sActivity).sdkReportEvent(strArg1);
            }
			else if (funcName.equals("sdkReviewApp")) {
                ((GameActivity) sActivity).sdkReviewApp();
            }
            else if (funcName.equals("sdkShowAd")) {
                ((GameActivity) sActivity).sdkShowAd(strArg1);
            }
            else if (funcName.equals("sdkPreloadAd")) {
                ((GameActivity) sActivity).sdkPreloadAd(strArg1);
            }
            else if (funcName.equals("sdkAdConfig")) {
                ((GameActivity) sActivity).sdkAdConfig(strArg1);
            }
            else if (funcName.equals("sdkSetAdCustomeData")) {
                ((GameActivity) sActivity).sdkSetAdCustomeData(strArg1);
            }
            else if (funcName.equals("sdkEntryAdScenario")) {
                ((GameActivity) sActivity).sdkEntryAdScenario(strArg1);
            }
            else if (funcName.equals("sdkSetPrivacyFlag")) {
                ((GameActivity) sActivity).sdkSetPrivacyFlag(strArg1);
            }
            else if (funcName.equals("sdkAdCheckPrivacy")) {
                ((GameActivity) sActivity).sdkAdCheckPrivacy();
            }
            else if (funcName.equals("sdkAdIsReady")) {
                retn = ((GameActivity) sActivity).sdkAdIsReady(strArg1);
            }
            else if (funcName.equals("sdkSetAssitiveBall")) {
                // Only the exact string "1" enables. Any other value, including null, disables,
                // and Objects.equals keeps a null argument from throwing.
                boolean enable = Objects.equals(strArg1, "1");
                ((GameActivity) sActivity).sdkSetAssitiveBall(enable);
            }
            else {
                // Unknown names are logged and return -1.
                Log.i(TAG, "sdkCallFunc_todo==" + funcName);
            }
        }catch (Exception e) {
            // Resetting covers a handler that assigned retn before throwing. A ClassCastException
            // from an activity that is not a GameActivity also lands here.
            retn = -1;
            Log.i(TAG, "Exception===" + funcName + "," + e.getLocalizedMessage());
        }
        return retn;
    }

    /**
     * Uses the same name dispatch as sdkCallFunc, but for text results. All five arguments are
     * forwarded only in the final fallback branch.
     */
    public static String callFunc(String funcName, String strArg1, int arg2, float arg3, String strArg4) {
        Log.d("gamecore", "== callFunc ==" + funcName + ",arg1:" + strArg1 + ",arg2:" + String.valueOf(arg2) + ",arg3:" + String.valueOf(arg3) + ",arg4:" + strArg4);
        // Each branch assigns retn, so an empty string comes back only when a handler itself
        // yields one.
        String retn = "";
        try {
            if (funcName.equals("deviceIDFA")) {
                retn = ((GameActivity) sActivity).getDeviceIDFA();
            }
            else if (funcName.equals("devicePushId")) {
                retn = ((GameActivity) sActivity).getDevicePushId();
            }
            else if (funcName.equals("deviceName")) {
                // Joins the Build constants as brand_device(model) without touching the activity,
                // so this branch works even before init.
                retn = Build.BRAND + "_" + Build.DEVICE + "(" + Build.MODEL + ")";
            }
            else if (funcName.equals("deviceAppName")) {
                retn = ((GameActivity) sActivity).getDeviceAppName();
            }
            else if (funcName.equals("devicePackageName")) {
                retn = sActivity.getPackageName();
            }
            else if (funcName.equals("packageVersion")) {
                PackageManager pm = sActivity.getPackageManager();
                // getPackageInfo throws NameNotFoundException if the package is not found, which
                // yields "error". versionName is null when the manifest sets none, and that null
                // is returned as is.
                PackageInfo pi = pm.getPackageInfo(sActivity.getPackageName(), 0);
                retn = pi.versionName;
            }
            else if (funcName.equals("deviceOSVersion")) {
                // Prefixes the release string, so a device on release 13 reports android_13.
                retn = "android_" + Build.VERSION.RELEASE;
            }
            else if (funcName.equals("deviceAppChannel")) {
                retn = ((GameActivity) sActivity).getDeviceAppChannel();
            }
            else if (funcName.equals("deviceUserAgent")) {
                retn = ((GameActivity) sActivity).getDeviceUserAgent();
            }
            else if (funcName.equals("deviceLanguage")) {
                retn = ((GameActivity) sActivity).getDeviceLanguage();
            }
            else {
                // Names not handled above go to GameActivity.callFunc with every argument, so new
                // text queries can be added there without extending this chain.
                retn = ((GameActivity) sActivity).callFunc(funcName, strArg1, arg2, arg3, strArg4);
            }
        }catch (Exception e) {
            // Failures here return the marker string "error" rather than sdkCallFunc's -1, and
            // only the name is logged, not the exception message.
            retn = "error";
            Log.i(TAG, "Exception===" + funcName);
        }
        return retn;
    }
}
