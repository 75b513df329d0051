/*
 * Any non-empty unit id loads at once and the Context goes unused; showAd displays nothing and
 * only fires the callbacks in order, whereas the real TradPlus TPReward fetches an ad from its
 * networks and shows it full screen.
 */
package com.tradplus.ads.open.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for TradPlus's rewarded ad of one unit, not an ad network: loadAd makes an ad ready,
 * showAd plays it through to the reward and close. Callbacks are posted on the main looper; each
 * call is logged under tag "TradPlus".
 */
public class TPReward {

    static final String TAG = "TradPlus";

    // The stand-in's only ad source and its fixed eCPM (USD per thousand impressions).
    private static final String SOURCE = "StandIn";
    private static final String ECPM = "10.0";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Map<String, Object> customParams = new HashMap<>();
    private RewardAdListener listener;
    private boolean ready;

    public TPReward(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
        Log.i(TAG, "setCustomParams " + adUnitId + " " + customParams);
    }

    public void setAdListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd " + adUnitId);
        handler.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                if (listener != null) listener.onAdFailed(new TPAdError(1, "adUnitId is empty"));
                return;
            }
            ready = true;
            if (listener != null) listener.onAdLoaded(new TPAdInfo(adUnitId, SOURCE, null, ECPM));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity, String sceneId) {
        Log.i(TAG, "showAd " + adUnitId + " " + sceneId + " ready=" + ready);
        TPAdInfo info = new TPAdInfo(adUnitId, SOURCE, sceneId, ECPM);
        boolean shown = ready;
        ready = false;
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!shown) {
                listener.onAdVideoError(info, new TPAdError(2, "ad is not ready"));
                return;
            }
            listener.onAdImpression(info);
            listener.onAdVideoStart(info);
            listener.onAdVideoEnd(info);
            listener.onAdReward(info);
            listener.onAdClosed(info);
        });
    }

    public void entryAdScenario(String sceneId) {
        Log.i(TAG, "entryAdScenario " + adUnitId + " " + sceneId);
    }

    public void clearCacheAd() {
        Log.i(TAG, "clearCacheAd " + adUnitId);
        ready = false;
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy " + adUnitId);
        handler.removeCallbacksAndMessages(null);
        listener = null;
        ready = false;
    }
}
