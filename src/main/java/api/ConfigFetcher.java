/*
 * Posts to config with only the common fields and passes the reply's goodsIds string to success. A
 * non-zero errorCode sends the message to fail. The activity is not kept.
 */
package api;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.renvidor.sdk.StarwaveListener;

/**
 * Fetches the app's goods ids from the server, comma-separated, for success.
 */
public class ConfigFetcher {

    private final StarwaveListener.IBaseListener listener;

    public ConfigFetcher(Activity activity, StarwaveListener.IBaseListener listener) {
        this.listener = listener;
    }

    public void execute() {
        ApiClient.post("config", JsonObject.class, (reply, errorCode, errorMessage) -> {
            if (errorCode == 0) {
                // The reply is non-null here, because errorCode 0 can only come from a parsed
                // reply.
                listener.success(reply.get("goodsIds").getAsString());
            } else {
                listener.fail(errorMessage);
            }
        });
    }
}
