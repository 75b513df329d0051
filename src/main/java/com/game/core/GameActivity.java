/*
 * Hosts the game inside the Cocos2d-x activity and exposes device queries and platform hooks that
 * GameHelper calls by name. onCreate hands this activity to GameHelper before the engine's own
 * setup runs. It then registers a battery receiver and caches the Wi-Fi and activity managers that
 * later queries read. The receiver keeps the latest battery percentage in a field that
 * getBatteryPct returns, and onDestroy unregisters it. Storage and memory figures are reported in
 * KiB.
 */
package com.game.core;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {

    private WifiManager mWifiManager = null;
    /**
     * Read by the RAM queries. Until onCreate sets it, deviceFreeRam and deviceTotalRam throw a
     * NullPointerException, which GameHelper.sdkCallFunc turns into -1.
     */
    private ActivityManager mActivityManager = null;
    /**
     * Stays -1 until the first battery broadcast arrives. After that it holds the percentage
     * computed by batteryReceiver.
     */
    private float mBatteryPct = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "===================onCreate()=======start====");

        // Set before super.onCreate, so GameHelper already holds this activity while the engine
        // sets itself up.
        GameHelper.init(this);

        super.onCreate(savedInstanceState);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once and mBatteryPct is filled without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Taken from the application context rather than the activity, so the cached manager does
        // not keep this activity alive.
        mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        Log.d(TAG, "===================onCreate()=======end====");
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    protected void onLoadNativeLibraries() {
        super.onLoadNativeLibraries();
    }

    //设备磁盘剩余空间,单位k
    public long deviceFreeRom() {
        try {
            File file = Environment.getDataDirectory();
            StatFs fs = new StatFs(file.getPath());
            long blockSize = fs.getBlockSizeLong();
            long availableBlocks = fs.getAvailableBlocksLong();
            // Shifting right by 10 divides bytes by 1024 to give KiB: 1,000,000 free blocks of
            // 4096 bytes are 4,096,000,000 bytes, returned as 4,000,000.
            return (availableBlocks * blockSize) >> 10;
        }catch (Exception e) {
            // Any failure reading the data partition reports 0 rather than throwing.
            return 0;
        }
    }

    //设备磁盘总容量,单位k
    public long deviceTotalRom() {
        try {
            File file = Environment.getDataDirectory();
            StatFs fs = new StatFs(file.getPath());
            long blockSize = fs.getBlockSizeLong();
            long totalBlocks = fs.getBlockCountLong();
            // Uses the same KiB conversion as deviceFreeRom, counting all blocks instead of the
            // available ones.
            return (totalBlocks * blockSize) >> 10;
        }catch (Exception e) {
            return 0;
        }
    }

    //设备内存剩余空间,单位k
    public long deviceFreeRam() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, and shifting by 10 gives KiB, so 3 GiB free reads as 3,145,728.
        return memoryInfo.availMem >> 10;
    }

    //设备内存总容量,单位k
    public long deviceTotalRam() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem >> 10;
    }

    //游戏配置参数
    public Bundle getBundle() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
            // Gives the meta-data entries from the manifest. It is null when the manifest declares
            // none, and null is also returned if the lookup throws.
            return applicationInfo.metaData;
        }catch (Exception e) {
            return null;
        }
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    public float getBatteryPct() {
        return mBatteryPct;
    }

    public String getDeviceAppName() {
        try {
            Context context = this.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(this.getPackageName(), 0);
            // getApplicationLabel returns a CharSequence. A failing cast or lookup falls into the
            // catch and yields an empty string.
            return (String)packageManager.getApplicationLabel(info);
        }catch (Exception e) {
            return "";
        }
    }

    public void sdkOpenUrl(String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no app can handle the URI, startActivity throws ActivityNotFoundException. It is not
        // caught here, so through sdkCallFunc it becomes a -1 result.
        this.startActivity(it);
    }

    public void sdkLog(String content) {
        Log.d(TAG, "sdklog:" + content);
    }

    public String getDeviceLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Joins language and country with a hyphen, as "en-US"; a locale without a country gives
        // "en-".
        String deviceLanguage = String.format("%s-%s", language, country);
        return deviceLanguage;
    }

    public void exitGame() {
    }

    public String callFunc(String funcName, String strArg1, int arg2, float arg3, String strArg4) {
        return "";
    }

    public String getDeviceIDFA() {
        return "";
    }

    public String getDevicePushId() {
        return "";
    }

    public String getDeviceAppChannel() {
        return "";
    }

    public String getDeviceUserAgent() {
        return "";
    }

	public void sdkReportEvent(String data) {
    }

    public void sdkReviewApp() {
    }

    public void sdkSetAdCustomeData(String data) {
    }

    public void sdkSetPrivacyFlag(String flag) {
    }

    public void sdkAdCheckPrivacy() {
    }

    public void sdkAdConfig(String config) {
    }

    public void sdkSetAssitiveBall(boolean enable) {
    }

    public void sdkEntryAdScenario(String adId) {
    }

    public void sdkInit() {
    }

    public void sdkLogin() {
    }

    public void sdkSwitchAccount() {
    }

    public boolean sdkSwitchEnable() {
        return false;
    }

    public boolean sdkFloatEnable() {
        return false;
    }

    public void sdkShowFloat() {
    }

    public void sdkExitGame() {
    }

    public void sdkReportData(String roleInfo) {
    }

    public void sdkTopup(String orderInfo) {
    }

    public void sdkTopupFinish(String orderInfo) {
    }

    public void sdkPreloadAd(String adId) {
    }

    /**
     * GameHelper.sdkCallFunc passes this int back unchanged.
     */
    public int sdkAdIsReady(String adId) {
        return 0;
    }

    public void sdkShowAd(String adId) {
    }

    /**
     * Created with the activity, so it already exists when onCreate registers it.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);

            // level is cast to float before dividing, since integer division would give 0 for
            // anything below full: level 57 of scale 100 yields 57.0.
            mBatteryPct = (float) level / scale * 100.0f;
            Log.d("BatteryInfo", "当前电量: " + level + "/" + scale + "，电量百分比: " + mBatteryPct + "%");
        }
    };
}
