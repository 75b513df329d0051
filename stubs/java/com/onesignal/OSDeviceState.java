package com.onesignal;

/**
 * Stand-in for OneSignal's OSDeviceState: a snapshot of the device's push state.
 */
public class OSDeviceState {

    /**
     * OneSignal's also has email, SMS and isPushDisabled state; this has none.
     */
    private final boolean notificationsEnabled;
    private final OSSubscriptionState subscription;

    OSDeviceState(boolean notificationsEnabled, OSSubscriptionState subscription) {
        this.notificationsEnabled = notificationsEnabled;
        this.subscription = subscription;
    }

    public boolean areNotificationsEnabled() {
        return notificationsEnabled;
    }

    public boolean isSubscribed() {
        return subscription.isSubscribed();
    }

    public String getUserId() {
        return subscription.getUserId();
    }

    public String getPushToken() {
        return subscription.getPushToken();
    }
}
