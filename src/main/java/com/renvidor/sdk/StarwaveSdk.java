/*
 * A lazily created singleton façade with no state of its own. Each method forwards to the
 * SdkManager or RewardAdManager singleton, or to DeviceInfo for the user agent and idfa. Several
 * forwards land on differently named targets, and some take an activity or context they do not
 * pass on. The lifecycle methods attach the context, call showFloatWindowOn on resume and clear
 * the session on destroy; onPause does nothing.
 */
package com.renvidor.sdk;

import android.app.Activity;
import android.content.Context;

import com.renvidor.sdk.data.model.OrderInfo;

import app.core.RewardAdManager;
import app.core.SdkManager;
import util.DeviceInfo;

/**
 * The SDK's public entry point for the game. Each call hands on to SdkManager or RewardAdManager.
 */
public class StarwaveSdk {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile StarwaveSdk instance;

    private StarwaveSdk() {
    }

    public static StarwaveSdk getInstance() {
        if (instance == null) {
            synchronized (StarwaveSdk.class) {
                if (instance == null) {
                    instance = new StarwaveSdk();
                }
            }
        }
        return instance;
    }

    public void runOnMainThread(Runnable runnable) {
        SdkManager.getInstance().runOnMain(runnable);
    }

    public void init(Activity activity, String appId, String appKey,
                     StarwaveListener.IInitListener initListener,
                     StarwaveListener.IPayitemListener payitemListener,
                     StarwaveListener.IAdListener adListener) {
        // All three listeners, including the ad listener, go to SdkManager in one init call.
        SdkManager.getInstance().init(activity, appId, appKey, initListener, payitemListener, adListener);
    }

    public void login(Activity activity, StarwaveListener.ILoginListener listener) {
        SdkManager.getInstance().login(activity, listener);
    }

    public void pay(Activity activity, OrderInfo orderInfo, StarwaveListener.IPayListener listener) {
        SdkManager.getInstance().pay(activity, orderInfo, listener);
    }

    public void switchAccount(Activity activity) {
        // The activity is not passed on; SdkManager opens its account view by itself.
        SdkManager.getInstance().openAccountView();
    }

    public void review(Activity activity) {
        SdkManager.getInstance().requestReview(activity);
    }

    public void setPrivacyFlag(int flags) {
        SdkManager.getInstance().setPermissionFlags(flags);
    }

    public void setAdCustomData(String key, String data) {
        // No ad-specific call is made; the pair goes to SdkManager.trackEvent as name and value.
        SdkManager.getInstance().trackEvent(key, data);
    }

    public boolean isPushNotificationEnable() {
        // Push availability is answered by SdkManager.isPluginAvailable.
        return SdkManager.getInstance().isPluginAvailable();
    }

    public void sendPushTag(String key, String value) {
        SdkManager.getInstance().setPluginUserData(key, value);
    }

    public String getPushUid() {
        return SdkManager.getInstance().getPluginPushUid();
    }

    public String getUserAgent(Context context) {
        return DeviceInfo.get(context).getUserAgent();
    }

    public String getIdfa(Context context) {
        return DeviceInfo.get(context).getIdfa();
    }

    public void onCreate(Context context) {
        SdkManager.getInstance().onAttachContext(context);
    }

    public void onResume() {
        // Resume calls showFloatWindowOn, which is a different method from the showFloatWindow
        // used by setSdkBallVisible(true).
        SdkManager.getInstance().showFloatWindowOn();
    }

    public void onPause() {
    }

    public void onDestroy() {
        SdkManager.getInstance().clearSession();
    }

    public void setSdkBallVisible(boolean visible) {
        if (visible) {
            SdkManager.getInstance().showFloatWindow();
        } else {
            SdkManager.getInstance().hideFloatWindow();
        }
    }

    public void showAd(String adUnitId, String sceneId) {
        RewardAdManager.getInstance().showAd(adUnitId, sceneId);
    }

    public void preloadAd(String adUnitId) {
        RewardAdManager.getInstance().preloadAd(adUnitId);
    }

    public boolean isAdReady(String adUnitId) {
        return RewardAdManager.getInstance().isAdReady(adUnitId);
    }

    public void setAdAutoload(boolean enable) {
        RewardAdManager.getInstance().setAutoReload(enable);
    }

    public void setAdAutoRecordEntryScene(boolean enable) {
        RewardAdManager.getInstance().setScenarioEnabled(enable);
    }

    public void entryAdScenario(String adUnitId, String sceneId) {
        RewardAdManager.getInstance().recordScenario(adUnitId, sceneId);
    }

    public void adCheckPrivacy() {
        RewardAdManager.getInstance().applyPrivacySettings();
    }
}
