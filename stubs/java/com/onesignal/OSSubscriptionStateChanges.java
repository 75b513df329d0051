package com.onesignal;

/**
 * Stand-in for OneSignal's OSSubscriptionStateChanges: the subscription state before and after.
 */
public class OSSubscriptionStateChanges {

    private final OSSubscriptionState from, to;

    OSSubscriptionStateChanges(OSSubscriptionState from, OSSubscriptionState to) {
        this.from = from;
        this.to = to;
    }

    public OSSubscriptionState getFrom() {
        return from;
    }

    public OSSubscriptionState getTo() {
        return to;
    }
}
