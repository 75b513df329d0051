/*
 * Manages TradPlus rewarded ads per ad unit id through one shared RewardAdManager. setup supplies
 * the Activity and listener that later calls use, so it must run first. getReward lazily creates
 * and caches one TPReward per unit and gives it user custom parameters and a listener; that
 * listener logs each ad event, tracks it to the AppsFlyer channel and forwards most events to the
 * caller's listener. applyPrivacySettings sets region-based consent flags once, updateUser
 * refreshes cached units when the user id changes, and release destroys all units.
 */
package app.core;

import android.app.Activity;

import com.renvidor.sdk.StarwaveEvents;
import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.AdInfo;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.common.TPPrivacyManager;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class RewardAdManager {

    private static volatile RewardAdManager instance;

    /**
     * Set by setup and used to create units, show ads and track events; release keeps it.
     */
    private Activity activity;

    /**
     * Holds one TPReward per ad unit id; createReward fills it and release empties it.
     */
    private Map<String, TPReward> rewards = new HashMap<>();

    private StarwaveListener.IAdListener adListener;

    /**
     * Sent as the custom parameters user_id and custom_data, where custom_data is prefix_suffix. A
     * null part is concatenated as the text null, so prefix "p" with no suffix gives "p_null".
     */
    private String customPrefix, customSuffix, userId;

    /**
     * With autoReload false, this class calls loadAd itself at creation, after a close and on a
     * show that finds no ad. scenarioEnabled controls whether showAd records the scenario, and
     * privacyChecked makes applyPrivacySettings run once.
     */
    private boolean autoReload = true, scenarioEnabled = true, privacyChecked = false;

    public static RewardAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardAdManager.class) {
                if (instance == null) {
                    instance = new RewardAdManager();
                }
            }

        }
        return instance;
    }

    public void setup(Activity activity, StarwaveListener.IAdListener adListener) {
        this.activity = activity;
        this.adListener = adListener;
    }

    /**
     * An unknown unit is created and cached by this check, and with autoReload off a load also
     * starts, so the check has side effects.
     */
    public boolean isAdReady(String adUnitId) {
        return getReward(adUnitId).isReady();
    }

    public void applyPrivacySettings() {
        // The flag is set before the asynchronous region check, so a failed check is not retried
        // by later calls.
        if (!privacyChecked) {
            privacyChecked = true;

            // 设置隐私合规
            TradPlusSdk.checkCurrentArea(activity, new TPPrivacyManager.OnPrivacyRegionListener() {
                @Override
                public void onSuccess(boolean isEEACountry, boolean isUSRegion, boolean isCaliforniaRegion) {
                    // In the EEA, the data-use dialog appears only when permission 0 is granted
                    // and the library reports it has not been shown. Any result from the dialog
                    // marks it as shown.
                    if (isEEACountry) {
                        if (SdkManager.getInstance().hasPermission(0)) {
                            if (!TradPlusSdk.isFirstShowGDPR(activity)) {
                                TradPlusSdk.showUploadDataNotifyDialog(activity, new TradPlusSdk.TPGDPRAuthListener() {
                                    @Override
                                    public void onAuthResult(int i) {
                                        TradPlusSdk.setIsFirstShowGDPR(activity, true);
                                    }
                                }, "file:////android_asset/privacy_policy_setting");
                            }
                        }
                    }
                    // For California, do-not-sell is the inverse of permission 1: granted sends
                    // false and denied sends true.
                    if (isCaliforniaRegion) {
                        if (SdkManager.getInstance().hasPermission(1)) {
                            TradPlusSdk.setCCPADoNotSell(activity, false);
                        } else {
                            TradPlusSdk.setCCPADoNotSell(activity, true);
                        }
                    }
                }

                @Override
                public void onFailed() {

                }
            });

            // The age-restricted flag is set right away from permission 2, for every region and
            // without waiting for the region check.
            if (SdkManager.getInstance().hasPermission(2)) {
                TradPlusSdk.setCOPPAIsAgeRestrictedUser(activity, true);
            } else {
                TradPlusSdk.setCOPPAIsAgeRestrictedUser(activity, false);
            }
        }
    }

    /**
     * Afterwards rewards is empty, so the rewards of a later setup are created anew.
     */
    public void release() {
        // Each unit is destroyed before the map is cleared. After the listener is cleared,
        // callbacks are no longer forwarded until setup or setAdListener sets a new one.
        if (!rewards.isEmpty()) {
            for (Map.Entry<String, TPReward> entry : rewards.entrySet()) {
                TPReward rwd = entry.getValue();
                if (rwd != null) rwd.onDestroy();
            }
            rewards.clear();
        }
        adListener = null;
    }

    public void setScenarioEnabled(boolean enable) {
        scenarioEnabled = enable;
    }

    public void showAd(String adUnitId, String scenario) {
        TPReward rwd = this.getReward(adUnitId);

        // When the ad is ready, the scenario is recorded first (only if scenarioEnabled), then the
        // ad is shown on the stored activity. Otherwise, with autoReload off, a load is requested,
        // and in both reload modes the listener hears adNOReady.
        if (rwd.isReady()) {
            if (scenarioEnabled) {
                rwd.entryAdScenario(scenario);
            }
            rwd.showAd(activity, scenario);
        } else {
            if (!autoReload) {
                rwd.loadAd();
            }
            if (adListener != null) {
                adListener.adNOReady();
            }
        }
    }

    /**
     * Calls loadAd whatever autoReload is set to. For a new unit with autoReload off, createReward
     * has already called it once.
     */
    public void preloadAd(String adUnitId) {
        this.getReward(adUnitId).loadAd();
    }

    /**
     * Creates and caches the unit without showing it; a load starts only when autoReload is off.
     */
    public void prepareAd(String adUnitId) {
        this.getReward(adUnitId);
    }

    private TPReward getReward(String adUnitId) {
        TPReward rwd = rewards.get(adUnitId);

        return rwd == null ? createReward(adUnitId) : rwd;
    }

    public void updateUser(String userId, String prefix, String suffix) {

        // A change counts only when a previous id exists and differs. From null to "a", the values
        // are just stored; from "a" to "b", every cached unit is refreshed. A new prefix or suffix
        // for the same user reaches only units created later.
        boolean userChanged = this.userId != null && !Objects.equals(userId, this.userId);

        this.userId = userId;
        this.customPrefix = prefix;
        this.customSuffix = suffix;

        if (userChanged) {
            // Each cached unit drops its cached ad and gets the new parameters. The put reuses an
            // existing key, which replaces a value without changing the map's structure, so the
            // iteration stays valid.
            if (!rewards.isEmpty()) {
                for (Map.Entry<String, TPReward> entry : rewards.entrySet()) {
                    TPReward rwd = entry.getValue();
                    if (rwd != null) {
                        rwd.clearCacheAd();

                        Map<String, Object> customData = new HashMap<>();
                        customData.put("user_id", this.userId);
                        customData.put("custom_data", this.customPrefix + "_" + this.customSuffix);
                        rwd.setCustomParams(customData);

                        rewards.put(entry.getKey(), rwd);
                    }
                }
            }
        }
    }

    public void setAutoReload(boolean enable) {
        this.autoReload = enable;
    }

    public void setAdListener(StarwaveListener.IAdListener listener) {
        this.adListener = listener;
    }

    /**
     * Records the scene on the unit, creating the unit if needed, whatever scenarioEnabled is set
     * to.
     */
    public void recordScenario(String adUnitId, String scene) {
        TPReward rwd = this.getReward(adUnitId);
        rwd.entryAdScenario(scene);
    }

    private TPReward createReward(String adUnitId) {

        // Every unit is built with the activity from setup.
        TPReward rwd = new TPReward(activity, adUnitId);
        Map<String, Object> customData = new HashMap<>();
        customData.put("user_id", userId);
        customData.put("custom_data", customPrefix + "_" + customSuffix);
        rwd.setCustomParams(customData);

        // With permission 3 granted, a second custom-parameter map asks for content rating G.
        if (SdkManager.getInstance().hasPermission(3)) {
            Map<String, Object> privacyData = new HashMap<>();
            privacyData.put("max_ad_content_rating", "G");
            rwd.setCustomParams(privacyData);
        }

        // Every callback logs, and all of them except video start and video end send a tracking
        // event. Each one checks the listener for null, because setAdListener and release can
        // clear it.
        rwd.setAdListener(new RewardAdListener() {

            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                Logger.debug("onAdLoaded:" + tpAdInfo.tpAdUnitId);

                Map<String, Object> params = new HashMap<>();
                params.put("adid", tpAdInfo.tpAdUnitId);
                params.put("ad_source", tpAdInfo.adSourceName);
                StarwaveEvents.trackEvent(activity, "ad_loaded", params, StarwaveEvents.TrackEventChannel.APPSFLYER);

                if (adListener != null) adListener.adLoaded();
            }

            @Override
            public void onAdFailed(TPAdError tpAdError) {
                Logger.error("onAdFailed:" + tpAdError.getErrorMsg());

                Map<String, Object> params = new HashMap<>();
                params.put("error_code", tpAdError.getErrorCode());
                params.put("error_msg", tpAdError.getErrorMsg());
                StarwaveEvents.trackEvent(activity, "ad_failed_to_load", params, StarwaveEvents.TrackEventChannel.APPSFLYER);

                if (adListener != null) adListener.adLoadFailed(tpAdError.getErrorMsg());
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                Logger.debug("onAdImpression:" + tpAdInfo.tpAdUnitId);

                Map<String, Object> params = new HashMap<>();
                params.put("adid", tpAdInfo.tpAdUnitId);
                params.put("ad_source", tpAdInfo.adSourceName);
                StarwaveEvents.trackEvent(activity, "ad_impression", params, StarwaveEvents.TrackEventChannel.APPSFLYER);
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                Logger.debug("onAdClicked:" + tpAdInfo.tpAdUnitId);

                Map<String, Object> params = new HashMap<>();
                params.put("adid", tpAdInfo.tpAdUnitId);
                params.put("ad_source", tpAdInfo.adSourceName);
                StarwaveEvents.trackEvent(activity, "ad_clicked", params, StarwaveEvents.TrackEventChannel.APPSFLYER);
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                Logger.debug("onAdClosed:" + tpAdInfo.tpAdUnitId);

                Map<String, Object> params = new HashMap<>();
                params.put("adid", tpAdInfo.tpAdUnitId);
                params.put("ad_source", tpAdInfo.adSourceName);
                StarwaveEvents.trackEvent(activity, "ad_dismissed", params, StarwaveEvents.TrackEventChannel.APPSFLYER);

                if (adListener != null) adListener.adDismissed(new AdInfo(tpAdInfo.tpAdUnitId, tpAdInfo.sceneId, tpAdInfo.ecpm, AdInfo.SdkAdState.AD_STATE_DIMISS));

                // With autoReload off, closing an ad requests the next one for this same unit.
                if (!autoReload) rwd.loadAd();
            }

            @Override
            public void onAdReward(TPAdInfo tpAdInfo) {
                // Revenue is the eCPM divided by 1000, in USD: an ecpm of "12.5" reports 0.0125.
                // The string must parse as a number, or parseDouble throws.
                Logger.debug("onAdReward:" + tpAdInfo.toString());

                // 收益回传
                StarwaveEvents.trackAdRevenue(activity, tpAdInfo.tpAdUnitId, tpAdInfo.adSourceName, "USD", Double.parseDouble(tpAdInfo.ecpm) / 1000);

                Map<String, Object> params = new HashMap<>();
                params.put("adid", tpAdInfo.tpAdUnitId);
                params.put("ad_source", tpAdInfo.adSourceName);
                params.put("ad_ecpm", tpAdInfo.ecpm);
                StarwaveEvents.trackEvent(activity, "ad_earned_reward", params, StarwaveEvents.TrackEventChannel.APPSFLYER);

                if (adListener != null) adListener.adReward(new AdInfo(tpAdInfo.tpAdUnitId, tpAdInfo.sceneId, tpAdInfo.ecpm, AdInfo.SdkAdState.AD_STATE_EARN_REWARD));
            }

            @Override
            public void onAdVideoStart(TPAdInfo tpAdInfo) {
                Logger.debug("onAdVideoStart:" + tpAdInfo.toString());

                if (adListener != null) adListener.adVideoStart();
            }

            @Override
            public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                Logger.debug("onAdVideoEnd:" + tpAdInfo.toString());

                if (adListener != null) adListener.adVideoEnd();
            }

            @Override
            public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                // Show failures are tracked but not forwarded to the adListener.
                Logger.error("onAdVideoError:" + tpAdInfo.tpAdUnitId + " => " + tpAdError.getErrorMsg() + "(" + tpAdError.getErrorCode() + ")");

                Map<String, Object> params = new HashMap<>();
                params.put("adid", tpAdInfo.tpAdUnitId);
                params.put("ad_source", tpAdInfo.adSourceName);
                params.put("error_code", tpAdError.getErrorCode());
                params.put("error_msg", tpAdError.getErrorMsg());
                StarwaveEvents.trackEvent(activity, "ad_failed_to_show", params, StarwaveEvents.TrackEventChannel.APPSFLYER);
            }

        });

        if (!autoReload) {
            rwd.loadAd();
        }

        // Cached once configured, so later lookups for this unit reuse the instance until release
        // clears the map.
        rewards.put(adUnitId, rwd);

        return rwd;
    }

}
