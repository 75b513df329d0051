package com.tradplus.ads.open;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tradplus.ads.base.common.TPPrivacyManager;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for TradPlus's privacy settings: the region comes from the device locale's country,
 * the GDPR consent from a plain AlertDialog, and every flag is kept in SharedPreferences
 * "tradplus_privacy". Each call is logged under tag "TradPlus".
 */
public class TradPlusSdk {

    private static final String TAG = "TradPlus";

    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    public interface TPGDPRAuthListener {

        void onAuthResult(int level);
    }

    /**
     * Answers on the main looper. The state within the US cannot be told from the locale, so
     * California is always false.
     */
    public static void checkCurrentArea(Context context, TPPrivacyManager.OnPrivacyRegionListener listener) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        Log.i(TAG, "checkCurrentArea " + country);
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onSuccess(EEA.contains(country), "US".equals(country), false));
    }

    public static boolean isFirstShowGDPR(Context context) {
        return prefs(context).getBoolean("first_show_gdpr", false);
    }

    public static void setIsFirstShowGDPR(Context context, boolean shown) {
        put(context, "first_show_gdpr", shown);
    }

    /**
     * Agree gives level 0 (personalized ads), Disagree level 1; the level is stored as "gdpr_level".
     */
    public static void showUploadDataNotifyDialog(Context context, TPGDPRAuthListener listener, String url) {
        Log.i(TAG, "showUploadDataNotifyDialog " + url);
        new AlertDialog.Builder(context)
                .setTitle("Personalized ads")
                .setMessage("Allow your data to be used for personalized ads? " + url)
                .setCancelable(false)
                .setPositiveButton("Agree", (d, w) -> answer(context, listener, 0))
                .setNegativeButton("Disagree", (d, w) -> answer(context, listener, 1))
                .show();
    }

    public static void setCCPADoNotSell(Context context, boolean doNotSell) {
        put(context, "ccpa_do_not_sell", doNotSell);
    }

    public static void setCOPPAIsAgeRestrictedUser(Context context, boolean restricted) {
        put(context, "coppa_age_restricted", restricted);
    }

    private static void answer(Context context, TPGDPRAuthListener listener, int level) {
        Log.i(TAG, "gdpr_level " + level);
        prefs(context).edit().putInt("gdpr_level", level).apply();
        listener.onAuthResult(level);
    }

    private static void put(Context context, String key, boolean value) {
        Log.i(TAG, key + " " + value);
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tradplus_privacy", Context.MODE_PRIVATE);
    }
}
