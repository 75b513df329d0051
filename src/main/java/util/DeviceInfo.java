/*
 * Builds a DeviceInfo from the Context in get, which fills the fields once. Later calls read the
 * stored values: getUserAgent builds its fallback from osVersion and model, and getIdfa returns
 * androidId. Only the non-transient fields end up in the JSON produced with Gson.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.Locale;

/**
 * The device fields every server request sends (serialised as they are named here), plus the
 * server URL from the application's meta-data sw_server_url.
 */
public class DeviceInfo {

    private String androidId;
    private String model;
    private String osVersion;
    private String packageName;
    private String versionName;
    private String language;

    /**
     * Gson skips transient fields by default, so the server URL is never part of the serialised
     * device fields.
     */
    transient String serverUrl;

    public static DeviceInfo get(Context context) {
        DeviceInfo info = new DeviceInfo();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android id becomes an empty string, so getIdfa never returns null.
        info.androidId = androidId == null ? "" : androidId;
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.packageName = context.getPackageName();
        info.language = Locale.getDefault().getLanguage();
        // If the package lookup fails, versionName and serverUrl stay null and the failure is only
        // logged.
        try {
            PackageManager pm = context.getPackageManager();
            info.versionName = pm.getPackageInfo(info.packageName, 0).versionName;
            Bundle meta = pm.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA).metaData;
            // With no meta-data bundle, serverUrl stays null, and AppSettings.getServerUrl returns
            // null.
            if (meta != null) {
                info.serverUrl = meta.getString("sw_server_url");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("no package info: " + e);
        }
        return info;
    }

    public String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // A null or empty system agent is replaced by one built from this object's osVersion and
        // model and the build id.
        if (StringUtils.isEmpty(agent)) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + osVersion + "; " + model + " Build/" + Build.ID + ")";
        }
        return agent;
    }

    /**
     * No Play services here, so the advertising id is the Android id.
     */
    public String getIdfa() {
        return androidId;
    }
}
