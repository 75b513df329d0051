/*
 * At startup it reads three boolean flags from the manifest meta-data and keeps them in fields. It
 * always initializes Toaster, and initializes Firebase and OneSignal only when their flags are
 * set. The AppsFlyer flag is only stored; StarwaveEvents reads the getters to decide where each
 * event goes.
 */
package com.renvidor.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.hjq.toast.Toaster;
import com.onesignal.OneSignal;

/**
 * The app's Application: reads which services the manifest enables and starts them.
 */
public class StarwaveApplication extends Application {

    private boolean appsFlyerEnable;
    private boolean firebaseEnable;
    private boolean oneSignalEnable;

    @Override
    public void onCreate() {
        super.onCreate();

        Bundle metaData = null;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // No meta-data: every service stays off.
        }
        // Bundle.getBoolean returns false for an absent key, so a service is on only when its key
        // is explicitly true.
        if (metaData != null) {
            appsFlyerEnable = metaData.getBoolean("sw_appsflyer_enable");
            firebaseEnable = metaData.getBoolean("sw_firebase_enable");
            oneSignalEnable = metaData.getBoolean("sw_onesignal_enable");
        }

        Toaster.init(this);
        if (firebaseEnable) {
            FirebaseApp.initializeApp(this);
        }
        if (oneSignalEnable) {
            OneSignal.initWithContext(this);
        }
    }

    public boolean isAppsFlyerEnable() {
        return appsFlyerEnable;
    }

    public boolean isFirebaseEnable() {
        return firebaseEnable;
    }

    public boolean isOneSignalEnable() {
        return oneSignalEnable;
    }
}
