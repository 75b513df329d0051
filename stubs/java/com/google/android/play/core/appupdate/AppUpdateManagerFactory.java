package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Stand-in for Play Core's AppUpdateManagerFactory. The store's version code is 0 (nothing newer)
 * until a test or example sets one.
 */
public class AppUpdateManagerFactory {

    static int availableVersionCode;

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context);
    }

    /**
     * Play Core's factory has no such setter.
     */
    public static void setAvailableVersionCode(int versionCode) {
        availableVersionCode = versionCode;
    }
}
