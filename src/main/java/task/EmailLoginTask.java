/*
 * Sends one email login or guest registration through LoginTask.send and records the resulting
 * user in UserStore, marked as a guest when registering.
 */
package task;

import android.content.Context;

import app.core.UserStore;

import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.UserInfo;

/**
 * execute(email, password[, "isguest"]): registers a guest account with these credentials, or logs
 * in by email; the user is then remembered in UserStore.
 */
public class EmailLoginTask extends LoginTask {

    /**
     * Set by each execute and read later in remember, so it describes the most recent call on this
     * instance.
     */
    private boolean guest;

    public EmailLoginTask(Context context, StarwaveListener.ILoginListener listener, boolean showLoading) {
        super(context, listener, showLoading);
    }

    public void execute(String... params) {
        guest = params.length > 2 && "isguest".equals(params[2]);
        send(guest ? "guest" : "login", "email", params[0], "password", params[1]);
    }

    @Override
    void remember(UserInfo user) {
        UserStore.getInstance().addUser(user, guest);
    }
}
