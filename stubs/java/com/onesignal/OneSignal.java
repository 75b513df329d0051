package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for OneSignal's push SDK, held in memory: initWithContext registers the device (a new
 * player id and push token, notifications on, subscribed) and tells the observers registered at
 * that moment; disablePush switches the subscription. Each call is logged under tag "OneSignal".
 */
public class OneSignal {

    private static final String TAG = "OneSignal";

    private static final List<OSPermissionObserver> permissionObservers = new CopyOnWriteArrayList<>();
    private static final List<OSSubscriptionObserver> subscriptionObservers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> tags = new HashMap<>();

    private static String userId, pushToken, externalUserId;
    private static boolean notificationsEnabled, pushDisabled;

    /**
     * The device registers once per process; later calls change nothing.
     */
    public static void initWithContext(Context context) {
        Log.i(TAG, "initWithContext");
        if (userId != null) {
            return;
        }
        OSSubscriptionState from = subscriptionState();
        // A new id in every process here; OneSignal keeps the player id across launches.
        userId = UUID.randomUUID().toString();
        pushToken = UUID.randomUUID().toString();
        // Always true here; OneSignal reads whether the system allows the app's notifications.
        notificationsEnabled = true;
        OSPermissionStateChanges permission = new OSPermissionStateChanges(new OSPermissionState(true));
        for (OSPermissionObserver observer : permissionObservers) {
            observer.onOSPermissionChanged(permission);
        }
        notifySubscription(from);
    }

    public static void addPermissionObserver(OSPermissionObserver observer) {
        permissionObservers.add(observer);
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        subscriptionObservers.add(observer);
    }

    public static void setExternalUserId(String id) {
        externalUserId = id;
        Log.i(TAG, "setExternalUserId " + id);
    }

    public static OSDeviceState getDeviceState() {
        return new OSDeviceState(notificationsEnabled, subscriptionState());
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
        Log.i(TAG, "sendTag " + key + "=" + value + " tags=" + tags);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
        Log.i(TAG, "deleteTag " + key + " tags=" + tags);
    }

    public static void disablePush(boolean disable) {
        Log.i(TAG, "disablePush " + disable);
        OSSubscriptionState from = subscriptionState();
        pushDisabled = disable;
        if (from.isSubscribed() != subscriptionState().isSubscribed()) {
            notifySubscription(from);
        }
    }

    /**
     * For tests: forgets the device, observers, tags and external id (the process "ends").
     */
    public static void reset() {
        permissionObservers.clear();
        subscriptionObservers.clear();
        tags.clear();
        userId = pushToken = externalUserId = null;
        notificationsEnabled = pushDisabled = false;
    }

    private static OSSubscriptionState subscriptionState() {
        // Notification permission plays no part here, while OneSignal counts a device as
        // subscribed only with notifications allowed.
        return new OSSubscriptionState(userId != null && !pushDisabled, userId, pushToken);
    }

    private static void notifySubscription(OSSubscriptionState from) {
        OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(from, subscriptionState());
        Log.i(TAG, "subscription " + from.isSubscribed() + " -> " + changes.getTo().isSubscribed() + " userId=" + userId);
        for (OSSubscriptionObserver observer : subscriptionObservers) {
            observer.onOSSubscriptionChanged(changes);
        }
    }
}
