package com.onesignal;

/**
 * Stand-in for OneSignal's OSPermissionObserver: told when the notification permission changes.
 */
public interface OSPermissionObserver {

    void onOSPermissionChanged(OSPermissionStateChanges stateChanges);
}
