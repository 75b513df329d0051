/*
 * Runs one login-style server call and turns the answer into a listener callback. A subclass
 * builds the request with send and supplies remember, which send calls only on success and before
 * loginSuccess. The loading HUD from SdkManager is shown before the post and dismissed first thing
 * in the callback, so each outcome closes it.
 */
package task;

import android.app.Activity;
import android.content.Context;

import api.ApiClient;

import app.core.SdkManager;

import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.UserInfo;

/**
 * What the login tasks share: the loading HUD while the call runs, and the outcome to the listener
 * (ok: remember the user, loginSuccess; refused: loginFail; no answer: loginError).
 */
abstract class LoginTask {

    private final Context context;
    private final StarwaveListener.ILoginListener listener;
    private final boolean showLoading;

    LoginTask(Context context, StarwaveListener.ILoginListener listener, boolean showLoading) {
        this.context = context;
        this.listener = listener;
        this.showLoading = showLoading;
    }

    abstract void remember(UserInfo user);

    void send(String path, Object... params) {
        if (showLoading) {
            // A context that is not an Activity still shows the HUD, but with a null activity.
            SdkManager.getInstance().showLoading(context instanceof Activity ? (Activity) context : null);
        }
        ApiClient.post(path, UserInfo.class, (user, errorCode, errorMessage) -> {
            if (showLoading) {
                SdkManager.getInstance().dismissLoading();
            }
            // A missing user object means no usable answer and is reported as loginError whatever
            // the error code. A refused login therefore has to come back with a user body for
            // loginFail to receive it.
            if (user == null) {
                listener.loginError();
            } else if (errorCode == 0) {
                // The user is stored before loginSuccess runs, so the listener already sees
                // UserStore updated.
                remember(user);
                listener.loginSuccess(user);
            } else {
                listener.loginFail(user);
            }
        }, params);
    }
}
