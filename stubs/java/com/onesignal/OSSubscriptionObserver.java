package com.onesignal;

/**
 * Stand-in for OneSignal's OSSubscriptionObserver: told when the push subscription changes.
 */
public interface OSSubscriptionObserver {

    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
