package com.onesignal;

/**
 * Stand-in for OneSignal's OSSubscriptionState: subscribed flag, player id and push token.
 */
public class OSSubscriptionState {

    /**
     * Unlike OneSignal's, holds no isPushDisabled flag.
     */
    private final boolean subscribed;
    private final String userId, pushToken;

    OSSubscriptionState(boolean subscribed, String userId, String pushToken) {
        this.subscribed = subscribed;
        this.userId = userId;
        this.pushToken = pushToken;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return pushToken;
    }
}
