/*
 * Posts init with only the common fields and parses the reply as AppInfo. On errorCode 0 it stores
 * the AppInfo and then calls initSuccess with an empty string. The activity is not kept.
 */
package api;

import android.app.Activity;

import app.core.SdkManager;

import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.AppInfo;

/**
 * Server init: the app's settings (AppInfo) go to SdkManager, then initSuccess; an unknown app or
 * no answer gives initFail.
 */
public class InitRequest {

    private final StarwaveListener.IInitListener listener;

    public InitRequest(Activity activity, StarwaveListener.IInitListener listener) {
        this.listener = listener;
    }

    public void execute() {
        ApiClient.post("init", AppInfo.class, (appInfo, errorCode, errorMessage) -> {
            if (errorCode == 0) {
                // AppInfo is stored before initSuccess, so code reacting to the callback already
                // sees the app settings, for example the channel list StarwaveOpView reads.
                SdkManager.getInstance().setAppInfo(appInfo);
                listener.initSuccess("");
            } else {
                listener.initFail(errorMessage);
            }
        });
    }
}
