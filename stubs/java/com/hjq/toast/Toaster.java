package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for the Toaster library: shows a plain short Toast with the application context, on
 * the main thread.
 */
public class Toaster {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void show(int resId) {
        Runnable toast = () -> Toast.makeText(application, resId, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
