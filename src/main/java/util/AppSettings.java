/*
 * Holds the single DeviceInfo used for all requests, which init installs and the getters read.
 */
package util;

/**
 * What every server request sends: the device fields and the server URL (meta-data sw_server_url).
 */
public class AppSettings {

    private static DeviceInfo deviceInfo;

    public static void init(DeviceInfo info) {
        deviceInfo = info;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static String getServerUrl() {
        // init must have run first, otherwise deviceInfo is null and this call throws.
        return deviceInfo.serverUrl;
    }
}
