/*
 * Sends debug, warning and error messages to the Android log, all under one tag.
 */
package util;

import android.util.Log;

public class Logger {

    /**
     * Tests filter captured log lines by this tag, so a new value changes what they find.
     */
    public static final String TAG = "StarwaveSdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
