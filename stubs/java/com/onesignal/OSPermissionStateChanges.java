package com.onesignal;

/**
 * Stand-in for OneSignal's OSPermissionStateChanges: the permission state after a change.
 */
public class OSPermissionStateChanges {

    private final OSPermissionState to;

    OSPermissionStateChanges(OSPermissionState to) {
        this.to = to;
    }

    public OSPermissionState getTo() {
        return to;
    }
}
