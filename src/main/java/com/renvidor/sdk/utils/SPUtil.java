/*
 * Wraps one private SharedPreferences file, and every read and write fetches it again from the
 * given context. putString commits at once. getPreferenceEdit returns an editor so callers can
 * batch several changes and save them themselves.
 */
package com.renvidor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file.
 */
public class SPUtil {

    private static final String FILE_NAME = "starwave_sdk";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPreferenceEdit(Context context) {
        return getPreferences(context).edit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEdit(context).putString(key, value).commit();
    }
}
