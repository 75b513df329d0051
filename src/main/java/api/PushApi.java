/*
 * uploadPushToken sends the push uid and token through ApiClient.send, which adds the current
 * user's id and token. The context is not kept.
 */
package api;

import android.content.Context;

/**
 * Uploads the device's push uid and token for the logged-in user; failures are only logged.
 */
public class PushApi {

    public PushApi(Context context) {
    }

    public void uploadPushToken(String uid, String token) {
        ApiClient.send("push", "pushUid", uid, "pushToken", token);
    }
}
