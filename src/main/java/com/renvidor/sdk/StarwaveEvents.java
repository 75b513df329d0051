/*
 * Each tracking helper builds a parameter map and calls trackEvent. trackEvent sends it to
 * AppsFlyer and to Firebase separately, each only when the application is a StarwaveApplication
 * and that channel's flag is on. trackRole is the exception: it hands the role to
 * SdkManager.reportRole instead of to either analytics channel.
 */
package com.renvidor.sdk;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvidor.sdk.data.model.RoleInfo;

import app.core.SdkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events, sent to AppsFlyer and/or Firebase as the application enables them.
 */
public class StarwaveEvents {

    public enum TrackEventChannel {
        APPSFLYER,
        FIREBASE
    }

    /**
     * Sends to every enabled channel.
     */
    public static void trackEvent(Context context, String eventName, Map<String, ?> params) {
        // The channel checks happen in the overload, so both calls are always made and each one
        // decides for itself.
        trackEvent(context, eventName, params, TrackEventChannel.APPSFLYER);
        trackEvent(context, eventName, params, TrackEventChannel.FIREBASE);
    }

    public static void trackEvent(Context context, String eventName, Map<String, ?> params, TrackEventChannel channel) {
        // With any other Application class, no event is sent on any channel.
        if (!(context.getApplicationContext() instanceof StarwaveApplication)) {
            return;
        }
        StarwaveApplication application = (StarwaveApplication) context.getApplicationContext();
        if (channel == TrackEventChannel.APPSFLYER && application.isAppsFlyerEnable()) {
            // The params are copied into a HashMap<String, Object> to match the map type
            // AppsFlyer's logEvent takes.
            AppsFlyerLib.getInstance().logEvent(context, eventName, new HashMap<String, Object>(params));
        } else if (channel == TrackEventChannel.FIREBASE && application.isFirebaseEnable()) {
            Bundle bundle = new Bundle();
            // Firebase receives every value as a string. For example, revenue 0.5 becomes "0.5"
            // and a null value becomes "null".
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        }
    }

    public static void trackAdRevenue(Context context, String adUnitId, String adSource, String currency, double revenue) {
        Map<String, Object> params = new HashMap<>();
        params.put("adid", adUnitId);
        params.put("ad_source", adSource);
        params.put("currency", currency);
        // revenue is a double here but the price string in trackPurchase, so the same key carries
        // different types.
        params.put("revenue", revenue);
        trackEvent(context, "ad_revenue", params);
    }

    public static void trackSignup(Context context) {
        trackEvent(context, "complete_registration", new HashMap<>());
    }

    public static void trackLogin(Context context, String roleLevel) {
        trackEvent(context, "login", levelParams(roleLevel));
    }

    public static void trackLevelup(Context context, String roleLevel) {
        trackEvent(context, "level_up", levelParams(roleLevel));
    }

    public static void trackPurchase(Context context, String orderId, String price, String currency) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", orderId);
        // The price string goes through unchanged as the revenue value.
        params.put("revenue", price);
        params.put("currency", currency);
        trackEvent(context, "purchase", params);
    }

    public static void trackFinishAchievement(Context context, String achievement) {
        Map<String, Object> params = new HashMap<>();
        params.put("achievement", achievement);
        trackEvent(context, "finish_achievement", params);
    }

    public static void trackFinishGuide(Context context, String guide) {
        Map<String, Object> params = new HashMap<>();
        params.put("guide", guide);
        trackEvent(context, "finish_guide", params);
    }

    public static void trackRole(Context context, RoleInfo roleInfo) {
        // Role reports skip the application's channel flags entirely.
        SdkManager.getInstance().reportRole(context, roleInfo);
    }

    private static Map<String, Object> levelParams(String roleLevel) {
        Map<String, Object> params = new HashMap<>();
        params.put("level", roleLevel);
        return params;
    }
}
