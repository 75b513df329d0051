package com.onesignal;

/**
 * Stand-in for OneSignal's OSPermissionState: whether notifications are allowed.
 */
public class OSPermissionState {

    private final boolean notificationsEnabled;

    OSPermissionState(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean areNotificationsEnabled() {
        return notificationsEnabled;
    }
}
